/*
 * Shared base for the app's screens. On creation it applies the app theme and window transition.
 * It sets up a toolbar whose up arrow closes the screen, switches between the empty-list and
 * no-internet placeholder layouts, and shows modal dialogs that have one OK button. Every dialog
 * it shows is stored in currentDialog, which onDestroy dismisses if it is still showing.
 */
package app.parking.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;


public class BaseActivity extends AppCompatActivity {

    /**
     * Holds only the most recently shown dialog; each show method overwrites it, so onDestroy can
     * dismiss just that one.
     */
    public AlertDialog currentDialog;

    //region LifeCycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setTheme only affects views inflated after it, so layouts must be set once this method
        // has returned.
        setTheme(R.style.MBAppTheme);

        getWindow().getAttributes().windowAnimations = R.style.MBAppTheme_MBTransition;
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps a still-open dialog from outliving the activity's window.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        super.onDestroy();
    }
    //endregion

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation just closes this screen; returning true marks the event as handled.
        finish();
        return true;
    }

    public final void showToolbarTitle(int idTitle) {
        Toolbar toolbar = (Toolbar) findViewById(br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(idTitle);

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            Log.e("BaseActivity", "Não foi possivel configurar a toolbar, pois ela está null");
        }
    }

    //region Layouts
    public final void hideEmptyListLayout() {
        View emptyListLayout = findViewById(R.id.lista_vazia_layout);
        emptyListLayout.setVisibility(View.GONE);
    }

    /**
     * Makes the given view visible, skipping it when null or 0, and hides the no-internet layout
     * when the current content has one.
     */
    public final void showErrorLayout(Integer idToHide) {
        if (idToHide != null && idToHide != 0) {
            findViewById(idToHide).setVisibility(View.VISIBLE);
        }

        View semInternetLayout = findViewById(R.id.sem_internet_layout);
        if (semInternetLayout != null) {
            semInternetLayout.setVisibility(View.GONE);
        }
    }

    public final void showEmptyListLayout(Integer idToHide) {
        // With null this only hides the no-internet layout.
        showErrorLayout(null);

        if (idToHide != null && idToHide != 0) {
            findViewById(idToHide).setVisibility(View.GONE);
        }

        // The empty-list layout must be in the content view, because the lookup result is used
        // without a null check.
        View waitingConnectionLayout = findViewById(R.id.lista_vazia_layout);
        waitingConnectionLayout.setVisibility(View.VISIBLE);
    }

    public final void setEmptyListText(int idText) {
        TextView textView = (TextView) findViewById(R.id.lista_vazia_texto);

        if (textView != null) {
            textView.setText(idText);
        }
    }
    //endregion

    //region Dialogs
    public final void showErrorDialog(Context context, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.mb_erro);
        alertDialog.setMessage(message);
        // Not cancelable, so back or an outside touch cannot close it; only the OK button, which
        // has no listener, dismisses it.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.mb_ok, null);
        currentDialog = alertDialog.show();
    }

    public final void showAttentionDialog(Context context, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.mb_atencao);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.mb_ok, null);
        currentDialog = alertDialog.show();
    }

    /**
     * The title comes from the caller's resource id, while the body is always the generic
     * try-again message.
     */
    public final void showPaymentErrorDialog(PagarTicketNeposActivity activity, int resIdTitleMsg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(resIdTitleMsg);
        alertDialog.setMessage(R.string.mb_erro_tente_novamente);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.mb_ok, null);
        currentDialog = alertDialog.show();
    }
    //endregion
}
