package app.util;

import android.net.Uri;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

/**
 * Image addresses of the mall's content, and the icon and label of each kind of point of interest
 * on the floor plan.
 */
public final class ResourceHelper {

    private ResourceHelper() {
    }

    /**
     * The address of an image: {@code path} itself when it is absolute ("http..."), otherwise
     * {@code base} (the server address) followed by {@code path}; null for a missing path, which
     * the image loader loads nothing for.
     */
    public static Uri imageUri(StringBuilder base, String path) {
        String trimmed = path == null ? "" : path.trim();
        if (trimmed.isEmpty()) return null;
        if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) return Uri.parse(trimmed);
        if (base.length() > 0 && base.charAt(base.length() - 1) == '/' && trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1);
        }
        return Uri.parse(new StringBuilder(base).append(trimmed).toString());
    }

    /**
     * Kinds of point of interest, by the name the server sends in "tipo" (compared without case).
     * A kind is its position in this table plus one; 0 is "no known kind".
     */
    private static final String[] TYPE_NAMES = {
            "banheiro", "fraldario", "elevador", "escada_rolante", "caixa_eletronico",
            "estacionamento", "informacoes", "alimentacao", "cinema", "achados_e_perdidos", "loja",
    };
    private static final int[] TYPE_LABELS = {
            R.string.ponto_interesse_banheiro, R.string.ponto_interesse_fraldario,
            R.string.ponto_interesse_elevador, R.string.ponto_interesse_escada_rolante,
            R.string.ponto_interesse_caixa_eletronico, R.string.ponto_interesse_estacionamento,
            R.string.ponto_interesse_informacoes, R.string.ponto_interesse_alimentacao,
            R.string.ponto_interesse_cinema, R.string.ponto_interesse_achados_e_perdidos,
            R.string.ponto_interesse_loja,
    };
    private static final int[] TYPE_ICONS = {
            R.drawable.planta_pin_loja, R.drawable.planta_pin_loja,
            R.drawable.planta_pin_loja, R.drawable.planta_pin_loja,
            R.drawable.planta_pin_loja, R.drawable.ico_estacionamento,
            R.drawable.ico_sobre, R.drawable.planta_pin_restaurante,
            R.drawable.ico_cinema, R.drawable.planta_pin_loja,
            R.drawable.planta_pin_loja,
    };

    /** Every known kind of point of interest. */
    public static int[] types() {
        int[] types = new int[TYPE_NAMES.length];
        for (int i = 0; i < types.length; i++) types[i] = i + 1;
        return types;
    }

    /** The server name of a kind ("" for 0 or an unknown kind). */
    public static String name(int type) {
        return type >= 1 && type <= TYPE_NAMES.length ? TYPE_NAMES[type - 1] : "";
    }

    /** The kind of a server name, compared without case (0 for none). */
    public static int type(String name) {
        for (int i = 0; i < TYPE_NAMES.length; i++) if (TYPE_NAMES[i].equalsIgnoreCase(name)) return i + 1;
        return 0;
    }

    /** The string resource naming a kind (0 for none). */
    public static int label(int type) {
        return type >= 1 && type <= TYPE_LABELS.length ? TYPE_LABELS[type - 1] : 0;
    }

    /** The drawable resource of a kind's map pin and filter icon (0 for none). */
    public static int icon(int type) {
        return type >= 1 && type <= TYPE_ICONS.length ? TYPE_ICONS[type - 1] : 0;
    }
}
