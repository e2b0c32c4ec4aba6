package partners;

import android.app.Activity;

import br.com.ralratro.mobitsplaza.ancar.IntervencaoFoodstopActivity;

import app.model.Cliente;
import services.ServiceTaskController;

/**
 * Opens Foodstop (Onyo web ordering) from the home tile, after the client accepted its terms.
 */
public class FoodstopHelper extends ServiceTaskController {

	public FoodstopHelper(Activity activity) {
		super(activity);
	}

	@Override
	public String getParceiro() {
		return "onyo_web";
	}

	@Override
	public int getRequestCode() {
		return 112;
	}

	@Override
	public Class<?> getTelaIntervencao() {
		return IntervencaoFoodstopActivity.class;
	}

	@Override
	public boolean isAceito(Cliente cliente) {
		return cliente.getOnyoAceito().after(cliente.getOnyoRevogado());
	}
}
