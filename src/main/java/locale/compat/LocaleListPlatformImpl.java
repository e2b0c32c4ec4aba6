/*
 * Adapts an android.os.LocaleList to LocaleListProvider. get, size, hashCode and toString go
 * straight to the wrapped list. Equality compares the wrapped list with whatever the other
 * provider's unwrap returns, so providers wrapping equal lists are equal.
 */
package locale.compat;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListPlatformImpl implements LocaleListProvider
{
    public final LocaleList localeList;

    public LocaleListPlatformImpl(LocaleList list)
    {
        this.localeList = list;
    }
    
    @Override
    public final Object unwrap()
    {
        return localeList;
    }
    
    @Override
    public final boolean equals(Object other)
    {
        // Null and any object that is not a provider compare unequal.
        if (!(other instanceof LocaleListProvider))
        {
            return false;
        }
        LocaleListProvider wrappedOther = (LocaleListProvider)other;
        return localeList.equals(wrappedOther.unwrap());
    }
    
    @Override
    public final Locale get(int wantedIndex)
    {
        return localeList.get(wantedIndex);
    }
    
    @Override
    public final int hashCode()
    {
        return localeList.hashCode();
    }
    
    @Override
    public final int size()
    {
        return localeList.size();
    }
    
    @Override
    public final String toString()
    {
        return localeList.toString();
    }
}
