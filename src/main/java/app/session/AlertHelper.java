/*
 * Shows a modal error alert with a fixed title, the given message resource and an OK button that
 * only dismisses it.
 */
package app.session;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

public final class AlertHelper {
    /**
     * Mostra um diálogo de erro na activity especificada.
     */
    public static void showErrorDialog(Activity activity, int stringRes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.titulo_alerta_erro);
        builder.setMessage(stringRes);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }
}
