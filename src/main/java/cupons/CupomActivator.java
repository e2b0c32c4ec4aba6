package cupons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.ExtratoEstacionamentoActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.model.Coupon;
import app.ui.RalratroApp;

/**
 * Bridge between the mall's coupons and the parking. When the manifest's PAGAMENTO_DISPONIVEL is
 * pagamento_wps, getInstance gives a CupomActivatorRemote, which opens the WPS parking of the
 * parking framework (MBFrameworkEstacionamento), with a coupon or none. Otherwise coupons cannot be
 * used in the parking, and getInstance gives this plain activator.
 */
public class CupomActivator {

	public final Context context;

	/** Set when a coupon was used by the parking framework; read once by wasUpdated(). */
	public boolean atualizado;

	protected CupomActivator(Context context) {
		this.context = context;
	}

	public static CupomActivator getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (EstacionamentoActivity.getPagamentoDisponivel(app) == app.getResources().getInteger(R.integer.pagamento_wps)) {
			return CupomActivatorRemote.getRemote(app);
		}
		return new CupomActivator(app);
	}

	/** Whether coupons can be activated (used to pay a parking ticket). */
	public boolean isActivationEnabled() {
		return false;
	}

	/** Whether the parking framework can host a coupon's payment flow. */
	public boolean isAvailable() {
		return false;
	}

	/** Opens the parking payment for the issued coupon. */
	public void activateCoupon(Activity activity, Coupon cupom) {
	}

	/** Starts the parking payment flow with the coupon inside the given fragment manager. */
	public void activate(Activity activity, Coupon cupom, FragmentManager fragmentManager) {
	}

	/**
	 * @return whether a coupon was used since the last call (the coupon lists then reload)
	 */
	public boolean wasUpdated() {
		boolean valor = atualizado;
		atualizado = false;
		return valor;
	}

	/**
	 * Opens the parking statement: here the app's own one, of its Nepos payments.
	 */
	public void abrirExtrato(final Activity activity) {
		activity.startActivity(new Intent(activity, RalratroApp.sdkManager.resolve(ExtratoEstacionamentoActivity.class).getClass()));
	}
}
