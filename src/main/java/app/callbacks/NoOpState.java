/*
 * A BaseState subclass with no members of its own, shared through one static instance.
 */
package app.callbacks;

public final class NoOpState extends BaseState {
    public static final NoOpState instance = new NoOpState();
}
