package br.com.ralratro.mobitsplaza;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.network.ForgotPasswordRequest;
import app.ui.LoginActivity;

/**
 * Asks for the e-mail of the NTK parking-partner account and sends its password recovery request
 * for the host app.ui.LoginActivity, which shows the partner's answer.
 */
public class EsqueciMinhaSenhaNTKDialogFragment extends RalratroPlazaDialogFragment {

	public EditText emailField;

	public static EsqueciMinhaSenhaNTKDialogFragment newInstance() {
		return new EsqueciMinhaSenhaNTKDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final LoginActivity activity = (LoginActivity) requireActivity();
		View view = activity.getLayoutInflater().inflate(R.layout.esqueci_senha_dialog, null);
		emailField = (EditText) view.findViewById(R.id.esqueci_senha_login);
		emailField.setHint(R.string.conta_email);
		// The e-mail typed on the login screen is offered again.
		if (activity.emailField != null) {
			emailField.setText(activity.emailField.getText());
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.esqueci_senha_titulo);
		builder.setView(view);
		builder.setPositiveButton(R.string.esqueci_senha_enviar, (dialog, which) -> enviar(activity));
		builder.setNegativeButton(R.string.cancelar, null);
		return builder.create();
	}

	/**
	 * An empty e-mail sends nothing. The answer arrives in the activity's connection callbacks,
	 * which dismiss its progress dialog.
	 */
	public void enviar(LoginActivity activity) {
		String email = emailField.getText().toString().trim();
		if (email.isEmpty()) {
			return;
		}

		activity.progressDialog = ProgressDialog.show(activity, null, getString(R.string.enviando), true);
		activity.progressDialog.setCancelable(false);
		activity.pendingPasswordRequest = new ForgotPasswordRequest(activity, email);
		activity.pendingPasswordRequest.start();
	}
}
