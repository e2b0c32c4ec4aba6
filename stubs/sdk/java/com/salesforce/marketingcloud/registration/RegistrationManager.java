/*
 * STAND-IN for the Salesforce Marketing Cloud SDK (not served by any registry): keeps the contact
 * key (in the stand-in's preferences).
 */
package com.salesforce.marketingcloud.registration;

import android.content.SharedPreferences;

public final class RegistrationManager {

    private static final String KEY_CONTACT_KEY = "contact_key";

    private final SharedPreferences prefs;

    public RegistrationManager(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public String getContactKey() {
        return prefs.getString(KEY_CONTACT_KEY, null);
    }

    public Editor edit() {
        return new Editor();
    }

    public final class Editor {
        private String contactKey;
        private boolean contactKeySet;

        public Editor setContactKey(String contactKey) {
            this.contactKey = contactKey;
            this.contactKeySet = true;
            return this;
        }

        public boolean commit() {
            if (contactKeySet) {
                // Commit only writes the key locally. The real SDK also sends the changed contact
                // key to Marketing Cloud.
                return prefs.edit().putString(KEY_CONTACT_KEY, contactKey).commit();
            }
            return true;
        }
    }
}
