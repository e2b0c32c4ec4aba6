package br.com.ralratro.mobitsplaza;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.network.RecuperarSenhaRequest;
import app.session.AccountStorage;
import app.ui.RalratroApp;

/**
 * Asks for the account's login (e-mail, or CPF when the login is CPF only) and sends the password
 * recovery request for the host EntrarContaActivity, which shows the server's answer.
 */
public class EsqueciSenhaDialogFragment extends RalratroPlazaDialogFragment {

	public EditText loginField;

	public static EsqueciSenhaDialogFragment newInstance() {
		return new EsqueciSenhaDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final EntrarContaActivity activity = (EntrarContaActivity) requireActivity();
		View view = activity.getLayoutInflater().inflate(R.layout.esqueci_senha_dialog, null);
		loginField = (EditText) view.findViewById(R.id.esqueci_senha_login);
		if (RalratroApp.isCpfLoginOnly()) {
			loginField.setHint(R.string.conta_cpf);
			loginField.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else {
			loginField.setHint(R.string.conta_email);
		}
		// The login typed on the sign-in screen is offered again.
		if (activity.emailField != null) {
			loginField.setText(activity.emailField.getText());
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.esqueci_senha_titulo);
		builder.setView(view);
		builder.setPositiveButton(R.string.esqueci_senha_enviar, (dialog, which) -> enviar(activity));
		builder.setNegativeButton(R.string.cancelar, null);
		return builder.create();
	}

	/**
	 * An empty login sends nothing. The answer arrives in the activity's connection callbacks,
	 * which dismiss its progress dialog.
	 */
	public void enviar(EntrarContaActivity activity) {
		String login = loginField.getText().toString().trim();
		if (login.isEmpty()) {
			return;
		}

		Bundle extras = new Bundle();
		extras.putString("categoria", activity.truncate(getString(R.string.ga_conta_shopping)));
		activity.analytics.logEvent("recuperar_senha", extras);

		activity.progressDialog = ProgressDialog.show(activity, null, getString(R.string.carregando), true);
		activity.passwordRecoveryTask = new RecuperarSenhaRequest(activity, login, AccountStorage.getAccountCookie(activity));
		activity.passwordRecoveryTask.start();
	}
}
