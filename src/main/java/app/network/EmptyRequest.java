/*
 * BaseRequest with no overrides; the protected constructor limits creation to this package.
 */
package app.network;

public final class EmptyRequest extends BaseRequest {

    protected EmptyRequest() {
        super(null);
    }
}
