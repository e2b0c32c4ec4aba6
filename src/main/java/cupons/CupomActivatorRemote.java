package cupons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import br.com.ralratro.frameworkestacionamento.Callback;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamentoWPSListener;
import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.frameworkestacionamento.modelo.MBMeioPagamento;
import br.com.ralratro.mobitsplaza.FrameworkEstacionamentoFragmentActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.integradorestacionamento.Integrador;

import app.model.Cliente;
import app.model.Coupon;
import app.ui.RalratroApp;
import app.ui.listeners.ActivityDialogClickListener;

/**
 * The WPS parking of the mall, through Integrador: the ticket lookup (abrirWps) and the statement
 * (abrirExtrato) of the mall's WPS garage (settings: strings_wps.xml and values.xml, wps_*), and
 * issued coupons used to pay a ticket. The coupon's activation data ("ativacao") holds the WPS
 * discount ("id_desconto_wps"); the framework applies it to the ticket and reports the payment back
 * here, which marks the coupons as updated.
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

	public static synchronized CupomActivatorRemote getRemote(Context context) {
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
		return true;
	}

	@Override
	public void activateCoupon(Activity activity, Coupon cupom) {
		Intent intent = new Intent(activity, RalratroApp.sdkManager.resolve(FrameworkEstacionamentoFragmentActivity.class).getClass());
		intent.putExtra("CupomEmitido", cupom);
		activity.startActivityForResult(intent, REQUEST_ATIVAR_CUPOM);
	}

	@Override
	public void activate(final Activity activity, Coupon cupom, FragmentManager fragmentManager) {
		abrirWps((AppCompatActivity) activity, cupom, fragmentManager, R.id.framework_estacionamento_container);
	}

	/** The WPS ticket lookup in the container, for the signed-in client, with the coupon (null: none). */
	public void abrirWps(AppCompatActivity activity, Coupon cupom, FragmentManager fragmentManager, int container) {
		cupomEmUso = cupom;
		Resources res = activity.getResources();
		Integrador.abrirWps(activity, res.getString(R.string.wps_nome_fantasia), res.getString(R.string.wps_url_gateway),
				res.getString(R.string.wps_senha_gateway), res.getString(R.string.wps_tracking_id), res.getInteger(R.integer.wps_id_garagem),
				new Cliente(activity).getUserId(), MBFrameworkEstacionamento.getInstance(activity).getPlaca(),
				res.getBoolean(R.bool.wps_adicao_cupom_ativado), cupom != null ? cupomWps(cupom) : null,
				res.getBoolean(R.bool.wps_pagamento_cartao), res.getBoolean(R.bool.wps_pagamento_pix),
				fragmentManager, container, aviso(activity), null, null, this);
	}

	/** The WPS statement of the signed-in client at the mall's garage. */
	@Override
	public void abrirExtrato(Activity activity) {
		Resources res = activity.getResources();
		Integrador.abrirExtratoWps((AppCompatActivity) activity, res.getString(R.string.wps_nome_fantasia), res.getString(R.string.wps_url_gateway),
				res.getString(R.string.wps_senha_gateway), res.getString(R.string.wps_tracking_id), res.getInteger(R.integer.wps_id_garagem),
				new Cliente(activity).getUserId(), aviso(activity), null, null, this);
	}

	/** Why the framework did not start (a blocked garage, missing data), told on the screen still open; OK closes the parking screen. */
	private static Callback aviso(Activity activity) {
		return mensagem -> {
			if (!activity.isFinishing()) {
				new AlertDialog.Builder(activity)
						.setTitle(R.string.erro)
						.setMessage(mensagem)
						.setPositiveButton(android.R.string.ok, new ActivityDialogClickListener(7, activity))
						.show();
			}
		};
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
