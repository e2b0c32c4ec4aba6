/*
 * A read-only view of a locale list. unwrap exposes the backing object that
 * LocaleListPlatformImpl.equals compares against.
 */
package locale.compat;

import java.util.Locale;

public interface LocaleListProvider {
    Object unwrap();

    Locale get(int index);

    int size();
}
