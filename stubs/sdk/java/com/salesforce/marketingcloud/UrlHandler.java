/*
 * STAND-IN for the Salesforce Marketing Cloud SDK (not served by any registry): the URL handler
 * the configuration carries.
 */
package com.salesforce.marketingcloud;

import android.app.PendingIntent;
import android.content.Context;

public interface UrlHandler {
    PendingIntent handleUrl(Context context, String url, String urlSource);
}
