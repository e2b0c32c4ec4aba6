/*
 * Builds a dialog whose only field is the recovery e-mail. An e-mail handed in through setEmail
 * before the dialog is built fills the field, and the positive button passes the trimmed text to
 * the host activity, which sends the request.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.ui.LoginMobilicidadeActivity;

/**
 * Asks for the e-mail of the Mobilicidade parking-partner account (pre-filled with the one typed on
 * the login) and has the host app.ui.LoginMobilicidadeActivity send the password recovery.
 */
public class EsqueciMinhaSenhaMobilicidadeDialogFragment extends RalratroPlazaDialogFragment {

	public EditText emailField;
	public String email;

	public static EsqueciMinhaSenhaMobilicidadeDialogFragment newInstance() {
		return new EsqueciMinhaSenhaMobilicidadeDialogFragment();
	}

	/**
	 * Must be called before onCreateDialog runs, since the value is read only there; null leaves
	 * the field empty.
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Any host other than LoginMobilicidadeActivity makes this cast throw.
		final LoginMobilicidadeActivity activity = (LoginMobilicidadeActivity) requireActivity();
		View view = activity.getLayoutInflater().inflate(R.layout.esqueci_senha_dialog, null);
		emailField = (EditText) view.findViewById(R.id.esqueci_senha_login);
		emailField.setHint(R.string.conta_email);
		if (email != null) {
			emailField.setText(email);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.esqueci_senha_titulo);
		builder.setView(view);
		builder.setPositiveButton(R.string.esqueci_senha_enviar, (dialog, which) -> {
			// An empty e-mail sends nothing.
			String typed = emailField.getText().toString().trim();
			if (!typed.isEmpty()) {
				activity.requestPasswordReset(typed);
			}
		});
		// Cancel has no listener, so it only closes the dialog.
		builder.setNegativeButton(R.string.cancelar, null);
		return builder.create();
	}
}
