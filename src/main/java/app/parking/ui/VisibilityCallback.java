/*
 * Two callbacks, one for a show event, one for hiding.
 */
package app.parking.ui;

public interface VisibilityCallback
{
    void onShow();
    void onHide();
}
