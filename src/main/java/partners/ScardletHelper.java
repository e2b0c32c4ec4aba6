/*
 * Plugs one redirect partner into ServiceTaskController: its backend path name, the request code
 * and intervention screen used while its terms are not accepted, and the acceptance check.
 */
package partners;

import android.app.Activity;

import br.com.ralratro.mobitsplaza.ancar.IntervencaoScardletActivity;

import app.model.Cliente;
import services.ServiceTaskController;

/**
 * Opens Scardlet from the home tile, after the client accepted its terms.
 */
public class ScardletHelper extends ServiceTaskController {

	public ScardletHelper(Activity activity) {
		super(activity);
	}

	@Override
	public String getParceiro() {
		return "scardlet";
	}

	@Override
	public int getRequestCode() {
		return 113;
	}

	@Override
	public Class<?> getTelaIntervencao() {
		return IntervencaoScardletActivity.class;
	}

	@Override
	public boolean isAceito(Cliente cliente) {
		// Strictly later: a revocation at or after the last acceptance sends the client back
		// through the intervention screen.
		return cliente.getScardletAceito().after(cliente.getScardletRevogado());
	}
}
