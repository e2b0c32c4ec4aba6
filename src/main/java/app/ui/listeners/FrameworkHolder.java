/*
 * Holds one shared FrameworkHolder whose controller is assigned elsewhere and read on logout, as
 * in DialogActionListener.
 */
package app.ui.listeners;

import android.content.Context;

public final class FrameworkHolder {
    public static FrameworkHolder instance;
    public FrameworkController controller;

    public static FrameworkHolder getInstance(Context context) {
        // The context is only checked for null and is not kept; a null one throws
        // IllegalArgumentException even when the instance already exists.
        if (context == null) {
            throw new IllegalArgumentException("Não foi possível iniciar o MBFrameworkEstacionamento. Context não pode ser nulo.");
        } else {
            if (instance == null) {
                instance = new FrameworkHolder();
            }
            return instance;
        }
    }
}
