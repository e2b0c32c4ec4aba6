/*
 * Holds one LocaleListProvider and forwards equals, hashCode and toString to it. Two wrappers are
 * equal exactly when their providers are equal.
 */
package locale.compat;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListWrapper {
    public LocaleListProvider impl;

    // Creates an empty locale list; the result is not kept.
    static {
        Locale[] locales = new Locale[0];
        new LocaleList(locales);
    }

    /**
     * The field's type is the interface, but this constructor accepts only the platform
     * implementation.
     */
    public LocaleListWrapper(LocaleListPlatformImpl impl){
        this.impl = impl;
    }

    @Override
    public final boolean equals(Object obj) {
        // Null or any object other than a wrapper returns false.
        if (!(obj instanceof LocaleListWrapper))
            return false;
        LocaleListWrapper other = (LocaleListWrapper) obj;
        return impl.equals(other.impl);
    }

    @Override
    public final int hashCode() {
        return impl.hashCode();
    }

    @Override
    public final String toString() {
        return impl.toString();
    }
}
