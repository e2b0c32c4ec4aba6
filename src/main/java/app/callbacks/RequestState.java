/*
 * Holds a pending flag and a request queue; the constructor ignores its camera argument.
 */
package app.callbacks;

public final class RequestState {
    public boolean pending = false;
    public final RequestListener queue = new RequestListener();

    public RequestState(CameraHolder camera) {}
}
