package app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Small string helpers: resource names, money, field labels and the WPS key hash.
 */
public final class StringUtils {
    private static final Locale PT_BR = new Locale("pt", "BR");

    private StringUtils() {
    }

    /** A resource name made of a prefix and an index, e.g. "radioButton" + 2 = "radioButton2". */
    public static String buildName(String prefix, int index) {
        return prefix + index;
    }

    /** Brazilian money text: 1234.5 gives "R$ 1.234,50". */
    public static String formatCurrency(double value) {
        DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(PT_BR));
        return "R$ " + format.format(value);
    }

    /**
     * A field name from a server error for display: "_" becomes a space, the first letter is upper
     * case, and the names given as {@code acronyms} (e.g. "cpf", "ddd", "cep") are all upper case.
     */
    public static String fieldLabel(String key, String... acronyms) {
        if (key == null || key.isEmpty()) return "";
        for (String acronym : acronyms) {
            if (key.equalsIgnoreCase(acronym)) return key.toUpperCase(PT_BR);
        }
        String label = key.replace('_', ' ');
        return label.substring(0, 1).toUpperCase(PT_BR) + label.substring(1);
    }

    /** Hex MD5 of the UTF-8 text (upper case), as the WPS gateway key is derived. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format(Locale.US, "%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
