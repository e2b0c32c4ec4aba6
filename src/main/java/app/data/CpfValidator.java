package app.data;

/**
 * Check digits of Brazilian tax ids: CPF (people, 11 digits) and CNPJ (companies, 14 digits).
 * Punctuation ("123.456.789-09", "12.345.678/0001-95") is ignored.
 */
public final class CpfValidator {

    private CpfValidator() {
    }

    private static String digits(String value) {
        return value == null ? "" : value.replaceAll("\\D", "");
    }

    private static boolean allSame(String digits) {
        for (int i = 1; i < digits.length(); i++) {
            if (digits.charAt(i) != digits.charAt(0)) return false;
        }
        return true;
    }

    /** Check digit of the first {@code length} digits with the given weights. */
    private static int checkDigit(String digits, int length, int[] weights) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += (digits.charAt(i) - '0') * weights[weights.length - length + i];
        }
        int rest = sum % 11;
        return rest < 2 ? 0 : 11 - rest;
    }

    /** True for a CPF whose two check digits match (a run of one digit is not valid). */
    public static boolean isCpfValido(String cpf) {
        String d = digits(cpf);
        if (d.length() != 11 || allSame(d)) return false;
        int[] weights = {11, 10, 9, 8, 7, 6, 5, 4, 3, 2};
        return checkDigit(d, 9, weights) == d.charAt(9) - '0'
                && checkDigit(d, 10, weights) == d.charAt(10) - '0';
    }

    /** True for a CNPJ whose two check digits match (a run of one digit is not valid). */
    public static boolean isCnpjValido(String cnpj) {
        String d = digits(cnpj);
        if (d.length() != 14 || allSame(d)) return false;
        int[] weights = {6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};
        return checkDigit(d, 12, weights) == d.charAt(12) - '0'
                && checkDigit(d, 13, weights) == d.charAt(13) - '0';
    }
}
