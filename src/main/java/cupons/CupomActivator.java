package cupons;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import br.com.ralratro.frameworkestacionamento.Callback;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.modelo.EstacionamentoPrefs;
import br.com.ralratro.frameworkestacionamento.modelo.GaragemLinkc;
import br.com.ralratro.frameworkestacionamento.modelo.MBGaragemNepos;
import br.com.ralratro.frameworkestacionamento.modelo.MBGaragemWPS;

import app.model.Coupon;

/**
 * Bridge between the mall's coupons and the parking framework (MBFrameworkEstacionamento). The
 * framework keeps the garage of each parking provider once the parking screen has run; while no
 * WPS garage is known, coupons cannot be used in the parking and getInstance gives this plain
 * activator. With a WPS garage it gives a CupomActivatorRemote, which pays a ticket with a coupon.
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
		if (EstacionamentoPrefs.getMBGaragemWPS(app) != null) {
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
	 * Opens the parking statement of the provider the framework last ran (WPS, NEPOS or Linkc).
	 * Nothing opens while no provider ran yet.
	 */
	public void abrirExtrato(final Activity activity) {
		MBFrameworkEstacionamento framework = MBFrameworkEstacionamento.getInstance(activity);
		String codigoCliente = framework.getCodigoCliente();
		Callback callback = mensagem -> Toast.makeText(activity, mensagem, Toast.LENGTH_LONG).show();

		int ativado = EstacionamentoPrefs.getEstacionamentoAtivado(activity);
		if (ativado == MBFrameworkEstacionamento.WPS) {
			MBGaragemWPS garagem = EstacionamentoPrefs.getMBGaragemWPS(activity);
			framework.iniciarWPSParaExibirExtrato(garagem, codigoCliente, callback);
		} else if (ativado == MBFrameworkEstacionamento.NEPOS) {
			MBGaragemNepos garagem = EstacionamentoPrefs.getMBGaragemNepos(activity);
			framework.iniciarNeposParaAbrirExtrato(garagem, codigoCliente, callback);
		} else if (ativado == MBFrameworkEstacionamento.LINKC) {
			GaragemLinkc garagem = EstacionamentoPrefs.getMBGaragemLinkc(activity);
			framework.iniciarLinkcParaExibirExtratoComGaragem(garagem, codigoCliente, callback);
		}
	}
}
