package app.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Saved payment cards and card-form helpers, for the parking flows of the app and of the parking
 * framework. Saved cards live in private prefs files: Nepos "CARTAONEPOS" + client (+ parking lot
 * for the framework), Linkc "CARTAOLINKC" + client; each holds the masked number under
 * "CARTAOMASCARADO" ("XXXX-XXXX-XXXX-1234").
 */
public final class CartaoUtil {

    private static final String PREFIXO_NEPOS = "CARTAONEPOS";
    private static final String PREFIXO_LINKC = "CARTAOLINKC";
    private static final String MASCARADO = "CARTAOMASCARADO";

    private CartaoUtil() {
    }

    // region Cartões salvos

    /** Masked card saved for the client at the Nepos parking lot, or "" when none. */
    public static String obterCartao(Context context, String codigoCliente, String idEstacionamento) {
        return prefs(context, PREFIXO_NEPOS + codigoCliente + idEstacionamento).getString(MASCARADO, "");
    }

    /** Token id of the card saved for the client at the Nepos parking lot, or "" when none. */
    public static String obterCartaoId(Context context, String codigoCliente, String idEstacionamento) {
        return prefs(context, PREFIXO_NEPOS + codigoCliente + idEstacionamento).getString("CARTAOTOKENIZATIONID", "");
    }

    public static void apagarCartao(Context context, String codigoCliente, String idEstacionamento) {
        prefs(context, PREFIXO_NEPOS + codigoCliente + idEstacionamento).edit().clear().apply();
    }

    /** Masked Linkc card saved for the client, or "" when none. */
    public static String obterCartoes(Context context, String codigoCliente) {
        return prefs(context, PREFIXO_LINKC + codigoCliente).getString(MASCARADO, "");
    }

    /** Same card as {@link #obterCartoes}. */
    public static String getMaskedCard(Context context, String codigoCliente) {
        return obterCartoes(context, codigoCliente);
    }

    /** Forgets the client's saved Linkc card and the app's saved Nepos card. */
    public static void apagarCartoes(Context context, String codigoCliente) {
        prefs(context, PREFIXO_LINKC + codigoCliente).edit().clear().apply();
        prefs(context, PREFIXO_NEPOS + codigoCliente).edit().clear().apply();
    }

    /**
     * Masked card the mall's own parking screen saved for the user, or "" when none: the Nepos
     * screen keeps it in "CARTAONEPOS" + user, the Linkc screen in "CARTAO_LINKC" + user (a mall
     * uses one of them).
     */
    public static String getCartaoMascarado(Context context, String codigoCliente) {
        String cartao = prefs(context, PREFIXO_NEPOS + codigoCliente).getString(MASCARADO, "");
        return cartao.isEmpty() ? prefs(context, "CARTAO_LINKC" + codigoCliente).getString(MASCARADO, "") : cartao;
    }

    private static SharedPreferences prefs(Context context, String nome) {
        return context.getSharedPreferences(nome, Context.MODE_PRIVATE);
    }
    // endregion

    // region Formatação

    /** Last four digits of a card number ("" when shorter). */
    public static String getLastDigits(String numeroCartao) {
        if (numeroCartao == null) {
            return "";
        }
        String digitos = numeroCartao.replaceAll("\\D", "");
        return digitos.length() < 4 ? digitos : digitos.substring(digitos.length() - 4);
    }

    /** "XXXX-XXXX-XXXX-1234" shown as "•••• 1234"; "" stays "". */
    public static String formatarCartao(String cartaoMascarado) {
        if (cartaoMascarado == null || cartaoMascarado.isEmpty()) {
            return "";
        }
        return "•••• " + getLastDigits(cartaoMascarado);
    }

    public static void setMaxLength(EditText campo, int tamanho) {
        campo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(tamanho)});
    }
    // endregion

    // region Bandeiras

    /** The brand names of a brand spinner, in its order. */
    public static String[] getBandeiras(Spinner spinner) {
        Adapter adapter = spinner.getAdapter();
        String[] bandeiras = new String[adapter.getCount()];
        for (int i = 0; i < bandeiras.length; i++) {
            bandeiras[i] = String.valueOf(adapter.getItem(i));
        }
        return bandeiras;
    }

    /**
     * Brand of a card number by its prefix, upper case as the brand lists spell them (VISA,
     * MASTERCARD, ELO, AMEX, HIPERCARD, DINERS); "INDETERMINADA" when unknown.
     */
    public static String identificarBandeira(String numeroCartao) {
        String numero = numeroCartao == null ? "" : numeroCartao.replaceAll("\\D", "");
        if (numero.matches("^(4011|4312|4389|4514|4573|4576|5041|5066|5067|509|6277|6362|6363|650|6516|6550).*")) {
            return "ELO";
        }
        if (numero.matches("^(606282|3841).*")) {
            return "HIPERCARD";
        }
        if (numero.matches("^3[47].*")) {
            return "AMEX";
        }
        if (numero.matches("^3(0[0-5]|[68]).*")) {
            return "DINERS";
        }
        if (numero.matches("^(5[1-5]|2[2-7]).*")) {
            return "MASTERCARD";
        }
        if (numero.matches("^4.*")) {
            return "VISA";
        }
        return "INDETERMINADA";
    }

    /** The security code is complete: 4 digits for Amex, 3 for the other brands. */
    public static boolean codigoSegurancaCompleto(EditText campo, String bandeira) {
        int tamanho = bandeira != null && bandeira.toLowerCase(Locale.ROOT).startsWith("amex") ? 4 : 3;
        return campo.getText().length() == tamanho;
    }
    // endregion

    // region Assinaturas

    /** Signature of a prepaid-card lookup: MD5 (hex) of the card, garage key, device id and api key. */
    public static String gerarAssinatura(String cartao, String chaveGaragem, String udid, String apiKey) {
        return md5(cartao + chaveGaragem + udid + apiKey);
    }

    /** Signature of a prepaid-card recharge: MD5 (hex) of all the values sent, in order, then the api key. */
    public static String computeApiKey(String... valores) {
        StringBuilder texto = new StringBuilder();
        for (String valor : valores) {
            texto.append(valor);
        }
        return md5(texto.toString());
    }

    private static String md5(String texto) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
    // endregion

    // region Pagamento Nepos do app e abertura (added by mallB for its callers)

    /**
     * Brands offered in the card form of a Nepos ticket: a placeholder first (position 0 means no
     * brand chosen), then the ones the ticket accepts, in order.
     */
    public static java.util.ArrayList<String> listarBandeiras(Context context, java.util.List<String> bandeiras) {
        java.util.ArrayList<String> lista = new java.util.ArrayList<String>();
        lista.add(context.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.bandeira_cartao_placeholder));
        if (bandeiras != null) {
            lista.addAll(bandeiras);
        }
        return lista;
    }

    /** Code of a brand chosen in the form, as the payment expects it: upper case, no spaces. */
    public static String codigoBandeira(Context context, String bandeira) {
        return bandeira == null ? "" : bandeira.replace(" ", "").toUpperCase(Locale.ROOT);
    }

    /**
     * Encrypts the card data for the Nepos payment: AES-256-CBC (PKCS5) with the SHA-256 of the
     * session key; the result is the hex of the random 16-byte IV followed by the cipher text.
     */
    public static String criptografar(String chave, String texto) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(chave.getBytes(StandardCharsets.UTF_8));
            byte[] iv = new byte[16];
            new java.security.SecureRandom().nextBytes(iv);
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"),
                    new javax.crypto.spec.IvParameterSpec(iv));
            byte[] cifrado = cipher.doFinal(texto.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : iv) hex.append(String.format(Locale.ROOT, "%02x", b));
            for (byte b : cifrado) hex.append(String.format(Locale.ROOT, "%02x", b));
            return hex.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A Nepos card saved before sign-in ("CARTAONEPOS" with no client) moves to the signed-in
     * client's file ("CARTAONEPOS" + client id), unless that client already has one.
     */
    public static void transferCard(Context context) {
        String cliente = new app.model.Cliente(context).getUserId();
        SharedPreferences anterior = prefs(context, PREFIXO_NEPOS);
        if (cliente == null || cliente.isEmpty() || anterior.getAll().isEmpty()) {
            return;
        }
        SharedPreferences destino = prefs(context, PREFIXO_NEPOS + cliente);
        if (destino.getAll().isEmpty()) {
            SharedPreferences.Editor editor = destino.edit();
            for (java.util.Map.Entry<String, ?> item : anterior.getAll().entrySet()) {
                if (item.getValue() instanceof String) editor.putString(item.getKey(), (String) item.getValue());
                else if (item.getValue() instanceof Boolean) editor.putBoolean(item.getKey(), (Boolean) item.getValue());
                else if (item.getValue() instanceof Integer) editor.putInt(item.getKey(), (Integer) item.getValue());
                else if (item.getValue() instanceof Long) editor.putLong(item.getKey(), (Long) item.getValue());
            }
            editor.apply();
        }
        anterior.edit().clear().apply();
    }
    // endregion
}
