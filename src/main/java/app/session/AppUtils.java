package app.session;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import java.util.Date;

import app.callbacks.DeferredTask;
import app.ui.listeners.ActivityDialogClickListener;

public final class AppUtils {
    /**
     * The tag "b" is also used literally in showRatingIfNeeded.
     */
    private static final String TAG = "b";

    /**
     * Obtém a versão atual do aplicativo, ou "0.0" se ela não tiver o formato esperado.
     */
    public static String getAppVersion(Context context) {
        String version;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getVersaoAtual: " + context.getPackageName() + " não é um pacote válido", e);
            version = "0.0";
        }
        // Requires a "major.minor" prefix. For example, "3.12.1" passes, while "3" or "v3.1"
        // become "0.0".
        if (!version.matches("[0-9]+\\.[0-9]+.*")) {
            Log.w(TAG, "getVersaoAtual: versão atual não possui formatação correta");
            version = "0.0";
        }
        return version;
    }

    /** Mostra o diálogo de avaliação do aplicativo, caso nenhum erro tenha sido registrado hoje e a versão atual seja mais nova que a última requisitada. */
    public static void showRatingIfNeeded(final Activity context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);

        // se nenhum erro aconteceu hoje
        Date ultimoErro = new Date(preferences.getLong("dataUltimoErro", 0));
        if (!DateUtils.isToday(ultimoErro.getTime())) {
            // e se a última versão requisitada é mais antiga que a versão atual do aplicativo
            String vUT = preferences.getString("ultimaVersaoRequisitada", "0.0");
            if (vUT == null) {
                Log.wtf("b", "getUltimaVersao: ultimaVersao é null");
                // The largest int as major and minor means no current version can be newer, so the
                // dialog is suppressed.
                vUT = "2147483647.2147483647";
            }
            if (!vUT.matches("[0-9]+\\.[0-9]+.*")) {
                Log.w("b", "getUltimaVersao: última versão salva não possui formatação correta");
                vUT = "2147483647.2147483647";
            }
            String[] versaoUltimaSplit = vUT.split("\\.");
            String vAtual = AppUtils.getAppVersion(context);
            String[] versaoAtualSplit = vAtual.split("\\.");
            // Only major and minor are compared. Example: 3.10 vs 3.9 shows the dialog, while
            // 3.2.5 vs 3.2 does not.
            boolean isAtual = (
                    Integer.parseInt(versaoAtualSplit[0]) > Integer.parseInt(versaoUltimaSplit[0]) //major
                            || (Integer.parseInt(versaoAtualSplit[0]) == Integer.parseInt(versaoUltimaSplit[0]) && Integer.parseInt(versaoAtualSplit[1]) > Integer.parseInt(versaoUltimaSplit[1])) //minor
            );
            if (isAtual) {
                // montar o diálogo de avaliação
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                String titulo = context.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.avaliacao_titulo, context.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.nome_extenso_shopping));
                builder.setTitle(titulo);
                builder.setMessage(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.avaliacao_mensagem);
                builder.setPositiveButton(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.avaliacao_aceitar, new ActivityDialogClickListener(8, context));
                builder.setNegativeButton(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.avaliacao_recusar, null);
                Dialog dialog = builder.create();
                // Touching outside does not dismiss the dialog. Only the buttons do.
                dialog.setCanceledOnTouchOutside(false);

                // agenda a tarefa com o diálogo para daqui a 2 segundos
                Handler h = new Handler();
                h.postDelayed(new DeferredTask(2, context, preferences, dialog), 2000);
            }
        }
    }

    /** Registra um erro agora, para evitar exibição do diálogo de avaliação hoje. */
    public static void registerErrorTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);

        // registrar que ocorreu um erro
        Date hoje = new Date();
        // apply() writes to disk asynchronously, but the new value is readable in memory right
        // away.
        preferences.edit().putLong("dataUltimoErro", hoje.getTime()).apply();
    }

    /** Registra um erro agora dentro de um fragment, para evitar exibição do diálogo de avaliação hoje. */
    public static void registerFragmentError(Fragment fragment) {
        Context context = fragment.getContext();
        // A detached fragment has no context, so the error is not recorded.
        if (context == null) {
            Log.w(TAG, "registrarErro: fragment não possui context");
            return;
        }
        AppUtils.registerErrorTime(context);
    }
}
