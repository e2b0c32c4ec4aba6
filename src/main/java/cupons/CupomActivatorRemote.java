package cupons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamentoWPSListener;
import br.com.ralratro.frameworkestacionamento.modelo.EstacionamentoPrefs;
import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.frameworkestacionamento.modelo.MBMeioPagamento;
import br.com.ralratro.mobitsplaza.FrameworkEstacionamentoFragmentActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.model.Coupon;
import app.ui.RalratroApp;

/**
 * Uses issued coupons to pay a WPS parking ticket. The coupon's activation data ("ativacao") holds
 * the WPS discount ("id_desconto_wps"); the framework applies it to the ticket and reports the
 * payment back here, which marks the coupons as updated.
 */
public class CupomActivatorRemote extends CupomActivator implements MBFrameworkEstacionamentoWPSListener {

	/** Request code of FrameworkEstacionamentoFragmentActivity (CupomActivity reads it). */
	public static final int REQUEST_ATIVAR_CUPOM = 2000;

	private static CupomActivatorRemote instance;

	/** The coupon the running payment flow applies. */
	public Coupon cupomEmUso;

	protected CupomActivatorRemote(Context context) {
		super(context);
	}

	static synchronized CupomActivatorRemote getRemote(Context context) {
		if (instance == null) {
			instance = new CupomActivatorRemote(context);
		}
		return instance;
	}

	@Override
	public boolean isActivationEnabled() {
		return true;
	}

	@Override
	public boolean isAvailable() {
		return EstacionamentoPrefs.getMBGaragemWPS(context) != null;
	}

	@Override
	public void activateCoupon(Activity activity, Coupon cupom) {
		Intent intent = new Intent(activity, RalratroApp.sdkManager.resolve(FrameworkEstacionamentoFragmentActivity.class).getClass());
		intent.putExtra("CupomEmitido", cupom);
		activity.startActivityForResult(intent, REQUEST_ATIVAR_CUPOM);
	}

	@Override
	public void activate(final Activity activity, Coupon cupom, FragmentManager fragmentManager) {
		cupomEmUso = cupom;
		MBFrameworkEstacionamento framework = MBFrameworkEstacionamento.getInstance(activity);
		framework.setWpsListener(this);
		ArrayList<MBMeioPagamento> meios = EstacionamentoPrefs.getMeiosPagamento(activity);
		framework.iniciarFragmentWps(EstacionamentoPrefs.getMBGaragemWPS(activity), framework.getCodigoCliente(),
				cupomWps(cupom), true, framework.getPlaca(),
				mensagem -> Toast.makeText(activity, mensagem, Toast.LENGTH_LONG).show(),
				fragmentManager, R.id.framework_estacionamento_container, meios);
	}

	/** The framework's view of an issued coupon. */
	public static MBCupomEstacionamentoWPS cupomWps(Coupon cupom) {
		MBCupomEstacionamentoWPS wps = new MBCupomEstacionamentoWPS();
		wps.setIdCupom(String.valueOf(cupom.id));
		if (cupom.cupom != null) {
			wps.setTitulo(cupom.cupom.titulo);
			if (cupom.cupom.ativacao != null) {
				try {
					wps.setIdDescontoWps(new JSONObject(cupom.cupom.ativacao).optInt("id_desconto_wps"));
				} catch (JSONException e) {
					// activation data that is not JSON gives no discount
				}
			}
		}
		return wps;
	}

	@Override
	public void sucessoAoExibirComprovante(Activity activity) {
	}

	@Override
	public String podePagarTicketWPS(Context context, String numeroTicket) {
		return null;
	}

	@Override
	public ArrayList<MBCupomEstacionamentoWPS> obterCuponsEstacionamento(Context context, String codigoCliente) {
		ArrayList<MBCupomEstacionamentoWPS> cupons = new ArrayList<MBCupomEstacionamentoWPS>();
		if (cupomEmUso != null) {
			cupons.add(cupomWps(cupomEmUso));
		}
		return cupons;
	}

	@Override
	public void erroAoRealizarPagamento(String numeroTicket, String mensagem, String idCupom, String placa,
			int valorMinimoPagamentoComPromo, MBMeioPagamento.MBTipoPagamento tipoPagamento) {
	}

	@Override
	public void sucessoAoRealizarPagamento(String saidaAte, String numeroTicket, String dataPagamento, int valor,
			int valorPago, String bandeiraCartao, String cartaoMascarado, String idTransacao, String nsu,
			String idEstacionamento, int idPromocao, String idCupom, String placa, int valorMinimoPagamentoComPromo,
			MBMeioPagamento.MBTipoPagamento tipoPagamento) {
		// A payment that used the coupon consumed it: the coupon screens reload.
		if (idCupom != null && cupomEmUso != null && idCupom.equals(String.valueOf(cupomEmUso.id))) {
			atualizado = true;
			cupomEmUso = null;
		}
	}
}
