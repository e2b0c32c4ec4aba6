package integration;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import br.com.ralratro.zenvanex.PromocaoActivity;
import br.com.ralratro.zenvanex.model.Promocao;

/**
 * Builds the intent that opens a promotion run by the promotions module (easy promo,
 * br.com.ralratro.zenvanex) for the signed-in client. The module loads the promotion by its id and
 * takes the client's session cookie ("tokenUsuario") and CPF ("cpfUsuario"). A null intent means
 * the promotion is not one of the module's, and the caller opens the mall's own promotion screen.
 */
public final class CartaoIntentFactory {

	private CartaoIntentFactory() {
	}

	/**
	 * @param dadosIntegracao the promotion's "dados_integracao"; its "id" is the module's promotion
	 */
	public static Intent criarIntent(Context context, JSONObject dadosIntegracao, String cookie, String cpf) {
		if (dadosIntegracao == null) {
			return null;
		}
		return criarIntent(context, dadosIntegracao.optLong("id", 0), true, cookie, cpf);
	}

	/**
	 * @param moduloPromocoes whether the promotion is run by the promotions module
	 */
	public static Intent criarIntent(Context context, long idPromocao, boolean moduloPromocoes, String cookie, String cpf) {
		if (!moduloPromocoes || idPromocao <= 0) {
			return null;
		}
		// Only the id is set: the module sees the promotion is not detailed and loads it.
		Promocao promocao = new Promocao();
		promocao.id = idPromocao;

		Intent intent = new Intent(context, PromocaoActivity.class);
		intent.putExtra("promocao", promocao);
		intent.putExtra("tokenUsuario", cookie);
		intent.putExtra("cpfUsuario", cpf);
		return intent;
	}
}
