/*
 * STAND-IN for the Salesforce Marketing Cloud SDK (not served by any registry): listener run when
 * the SFMCSdk facade is ready.
 */
package com.salesforce.marketingcloud.sfmcsdk;

public interface SFMCSdkReadyListener {
    void ready(SFMCSdk sdk);
}
