/*
 * Contract for a scan result that exposes its text and takes a ResultCallback.
 */
package scan.callback;

import camera.ResultCallback;

public interface ScanResultHandler {
    String getText();

    void setCallback(ResultCallback callback);
}
