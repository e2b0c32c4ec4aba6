package app.ui.listeners;

/**
 * Registered by the host app in FrameworkHolder to learn that the user's session ended.
 */
public interface FrameworkController {
    void onLogout();
}
