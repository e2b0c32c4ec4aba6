/*
 * Starts the parking flows for three providers (WPS, Linkc, Nepos) from one process-wide instance
 * that holds a Context. Each public start method installs the caller's Callback and validates its
 * inputs, reporting the first problem through Callback.onError. It then saves the garage, client
 * code and active provider through EstacionamentoPrefs and records the requested action in
 * acaoSolicitada. Next it runs a ConexaoBloqueioGaragem check whose results go to conexaoListener,
 * and opens the screen at once only when the stored blocked flag is clear; otherwise the listener
 * opens it on success. Screens open as activities or, when a FragmentManager and container id are
 * kept, as fragments added to that container.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.frameworkestacionamento.modelo.GaragemLinkc;
import br.com.ralratro.frameworkestacionamento.modelo.ParkingTicketState;
import br.com.ralratro.frameworkestacionamento.modelo.PaymentRequest;
import app.parking.ui.ConsultaHolder;
import app.parking.ui.ConsultaTicketNeposFragment;
import app.parking.ui.PagarTicketPixFragment;
import app.parking.ui.PaymentScreen;
import app.parking.ui.VisibilityCallback;
import app.requests.ConexaoBloqueioGaragem;
import app.requests.ConexaoListener;
import app.requests.TaskResult;

import br.com.ralratro.frameworkestacionamento.modelo.EstacionamentoPrefs;
import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.frameworkestacionamento.modelo.MBGaragemNepos;
import br.com.ralratro.frameworkestacionamento.modelo.MBGaragemWPS;
import br.com.ralratro.frameworkestacionamento.modelo.MBMeioPagamento;
import br.com.ralratro.frameworkestacionamento.modelo.PromocaoEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Process-wide singleton. Every field below is shared by all callers of getInstance, so each start
 * call overwrites the callback, action and fragment target left by the previous one.
 */
public class MBFrameworkEstacionamento {

    /**
     * Provider ids saved by setEstacionamentoAtivado and compared in conexaoListener and
     * getTrackingIdBloqueio. The action codes reuse these values across providers: WPS and
     * WPS_ACAO_ABRIR_TRANSACAO_PIX_PENDENTE are both 2, and NEPOS and LINKC_ACAO_ABRIR_EXTRATO are
     * both 4. An action code therefore only has meaning inside the branch of the active provider.
     */
    public static int NEPOS = 4;
    public static int NEPOS_ACAO_ABRIR_EXTRATO = 6;
    public static int NEPOS_ACAO_ABRIR_ESTACIONAMENTO = 7;

    public static int LINKC = 3;
    public static int LINKC_ACAO_ABRIR_EXTRATO = 4;
    public static int LINKC_ACAO_ABRIR_ESTACIONAMENTO = 5;

    public static int WPS = 2;
    public static int WPS_ACAO_ABRIR_EXTRATO = 1;
    public static int WPS_ACAO_ABRIR_TRANSACAO_PIX_PENDENTE = 2;
    public static int WPS_ACAO_ABRIR_ESTACIONAMENTO = 3;
    /**
     * Upper bound for valorMinimoPagamentoComPromoWPS, checked in iniciarWpsCupomOpcional. A
     * minimum of 100 passes; 101 makes the WPS parking start fail.
     */
    public static int WPS_VALOR_MAXIMO_PAGAMENTO_COM_CUPOM = 100;


    /**
     * Created by the first getInstance call and never replaced afterwards.
     */
    private static MBFrameworkEstacionamento instance;
    /**
     * Context from the first getInstance call. It is used for every preference read, string lookup
     * and startActivity in this class.
     */
    private final Context context;
    /**
     * Replaced by each start method before any validation. iniciarCallbackErro and
     * conexaoListener.onErro report through it.
     */
    private Callback callback;
    /**
     * Action of the latest start call. conexaoListener.onSucesso reads it to pick the screen to
     * open after an unblock, so it must be set before the lock check runs.
     */
    private int acaoSolicitada;
    /**
     * Zero until setValorMinimoPagamentoComPromoWPS is called. It is checked against
     * WPS_VALOR_MAXIMO_PAGAMENTO_COM_CUPOM only when a WPS parking start runs.
     */
    private int valorMinimoPagamentoComPromoWPS;
    private boolean adicaoCupomAtivado;
    /**
     * Coupon for the current WPS flow. iniciarWpsCupomOpcional sets it, to null for the overloads
     * without a coupon, iniciarWPSParaExibirExtrato clears it, and the pending Pix path builds it
     * from idCupom.
     */
    private MBCupomEstacionamentoWPS cupomEstacionamentoWPSAplicado;
    private PaymentScreen linkcListener;
    private VisibilityCallback analyticsListener;

    /**
     * Holds the check started by the latest start call. Each start replaces it with a new instance
     * bound to conexaoListener.
     */
    private ConexaoBloqueioGaragem conexaoBloqueioGaragem;
    private MBFrameworkEstacionamentoNeposListener neposListener;
    private MBFrameworkEstacionamentoWPSListener wpsListener;
    private MBFrameworkEstacionamentoFirebaseListener firebaseListener;

    /**
     * PaymentRequest built by iniciarWPSTransacaoPixPendente. It is kept so that onSucesso can
     * open the same pending transaction after an unblock.
     */
    private PaymentRequest transacaoPixWPSPendente;
    /**
     * Fragment target read by conexaoListener. A null manager with container 0 means activity
     * mode.
     */
    private FragmentManager fragmentManager;
    private int fragmentContainerView;

    /**
     * Returned by deveEsconderPoweredBy. It stays false unless setEsconderLogoPoweredBy(true) is
     * called.
     */
    private boolean esconderLogoPoweredBy = false;

    // construtor privado para Singleton
    private MBFrameworkEstacionamento(Context context) {
        this.context = context;
    }

    /**
     * Reacts to the lock check started by each entry point. The blocked flag it reads and writes
     * is the one isGaragemBloqueada uses, keyed by getTrackingIdBloqueio().
     */
    private final ConexaoListener conexaoListener = new ConexaoListener() {
        @Override
        public void onSucesso(TaskResult taskResult) {
            // The flag is read before it is cleared. True means the start method skipped
            // navigation, so this callback has to open the screen. False means the start method
            // took care of navigation itself, because it opens the screen whenever the flag is
            // clear.
            boolean garagemEstavaBloqueada = isGaragemBloqueada();
            // desbloqueia a garagem
            bloqueiaGaragem(false);

            if (!garagemEstavaBloqueada) {
                return;
            }

            // Branches on the provider saved by the start method, then on acaoSolicitada. An
            // action code that does not belong to the active provider falls through and opens
            // nothing.
            if (EstacionamentoPrefs.getEstacionamentoAtivado(context) == WPS) {
                if (acaoSolicitada == WPS_ACAO_ABRIR_EXTRATO) {
                    irParaExtratoWPS();

                } else if (acaoSolicitada == WPS_ACAO_ABRIR_TRANSACAO_PIX_PENDENTE) {
                    // fragmentManager and fragmentContainerView are only ever assigned, never
                    // cleared here. Each WPS start stores them, or clears them in activity mode.
                    if (fragmentManager != null && fragmentContainerView != 0) {
                        // Uses the PaymentRequest kept in transacaoPixWPSPendente, which the start
                        // method stores before the check begins.
                        irParaFragmentWPSTransacaoPixPendente(fragmentManager, fragmentContainerView, transacaoPixWPSPendente);
                    } else {
                        irParaTransacaoPixPendente(transacaoPixWPSPendente);
                    }

                } else if (acaoSolicitada == WPS_ACAO_ABRIR_ESTACIONAMENTO) {
                    if (fragmentManager != null && fragmentContainerView != 0) {
                        irParaFragmentWps(fragmentManager, fragmentContainerView);
                    } else {
                        irParaEstacionamentoWPS();
                    }
                }

            } else if (EstacionamentoPrefs.getEstacionamentoAtivado(context) == LINKC) {
                if (acaoSolicitada == LINKC_ACAO_ABRIR_EXTRATO) {
                    irParaExtratoLinkc();

                } else if (acaoSolicitada == LINKC_ACAO_ABRIR_ESTACIONAMENTO) {
                    irParaEstacionamentoLinkc();
                }

            } else if (EstacionamentoPrefs.getEstacionamentoAtivado(context) == NEPOS) {
                // The Nepos statement always opens as an activity; only the Nepos parking screen
                // has a fragment form.
                if (acaoSolicitada == NEPOS_ACAO_ABRIR_EXTRATO) {
                    irParaExtratoNepos();

                } else if (acaoSolicitada == NEPOS_ACAO_ABRIR_ESTACIONAMENTO) {
                    if (fragmentManager != null && fragmentContainerView != 0) {
                        irParaFragmentNepos(fragmentManager, fragmentContainerView);
                    } else {
                        irParaEstacionamentoNepos();
                    }
                }
            }
        }

        // Only status 403 and, for a garage already flagged, status 0 touch the flag; other errors
        // leave it as it is and do not call the callback. Example: a 403 for an unflagged garage
        // sets the flag silently, so the next start finds it set and waits for success. A 403 or 0
        // for a flagged garage keeps it set and reports onError.
        @Override
        public void onErro(TaskResult taskResult) {
            // verifica se a garagem já está bloqueada

            if (isGaragemBloqueada()) {
                // avisa o callback quando a garagem continua bloqueada

                if (taskResult.getStatusCode() == 403 || taskResult.getStatusCode() == 0) {
                    bloqueiaGaragem(true);

                    // Checked here even though every start method installs a non-null callback
                    // before the check begins.
                    if (callback != null){
                        callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Garagem Bloqueada");
                    }
                }

            } else {
                // Marca a garagem como bloqueada na aplicação
                if (taskResult.getStatusCode() == 403) {
                    bloqueiaGaragem(true);
                }
            }
        }
    };

    /**
     * Lazy singleton. Only the first call's context is kept; later calls return the same object
     * and ignore their argument. A null context still throws even when the instance already
     * exists.
     */
    public static MBFrameworkEstacionamento getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Não foi possível iniciar o MBFrameworkEstacionamento. Context não pode ser nulo.");
        }

        if (instance == null) {
            instance = new MBFrameworkEstacionamento(context);
        }

        return instance;
    }

    /**
     * The flag is keyed by getTrackingIdBloqueio(), the garage of the active provider. apply()
     * writes to disk later, but reads in the same process see the new value at once.
     */
    private void bloqueiaGaragem(boolean bloqueada) {
        // Computed from the preferences at call time, so the active provider and its garage must
        // already be saved when this runs. Otherwise the flag lands under the previous garage's
        // tracking id.
        String trackingId = getTrackingIdBloqueio();

        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.shared_pref_bloqueio_gragem), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefDados = pref.edit();
        prefDados.putBoolean(trackingId, bloqueada).apply();
    }

    /**
     * Fragment form without a coupon. It checks the callback and fragment target, then passes a
     * null coupon, which also clears any coupon left by an earlier start.
     */
    public void iniciarFragmentWps(MBGaragemWPS mbGaragemWPS, String codigoCliente,
                                   boolean adicaoCupomAtivado, String placa, Callback callback,
                                   FragmentManager fragmentManager, int fragmentContainerView,
                                   ArrayList<MBMeioPagamento> arrayMeioPagamento) {

        iniciarCallback(callback);

        if (!isFragmentValido(fragmentManager, fragmentContainerView)) {
            return;
        }

        iniciarWpsCupomOpcional(mbGaragemWPS, codigoCliente, null, adicaoCupomAtivado, placa, fragmentManager, fragmentContainerView, arrayMeioPagamento);
    }

    /**
     * Coupon form. The coupon is validated before the fragment target, so when both are invalid
     * only the coupon error reaches onError.
     */
    public void iniciarFragmentWps(MBGaragemWPS mbGaragemWPS, String codigoCliente,
                                   MBCupomEstacionamentoWPS cupomEstacionamentoWPS,
                                   boolean adicaoCupomAtivado, String placa, Callback callback,
                                   FragmentManager fragmentManager, int fragmentContainerView,
                                   ArrayList<MBMeioPagamento> arrayMeioPagamento) {

        iniciarCallback(callback);

        if (!isCupomValido(cupomEstacionamentoWPS) || !isFragmentValido(fragmentManager, fragmentContainerView)) {
            return;
        }

        iniciarWpsCupomOpcional(mbGaragemWPS, codigoCliente, cupomEstacionamentoWPS, adicaoCupomAtivado, placa, fragmentManager, fragmentContainerView, arrayMeioPagamento);
    }

    /**
     * Fragment form of the pending Pix entry. It passes the fragment target through without
     * isFragmentValido, so a null manager or container 0 falls back to activity mode inside
     * iniciarWPSTransacaoPixPendente.
     */
    public void iniciarFragmentWPSParaExibirTransacao(MBGaragemWPS mbGaragemWPS,
                                                      String codigoPix,
                                                      String identificador,
                                                      Date dataVencimento,
                                                      Date dataCriacao,
                                                      int idDesconto,
                                                      String idCupom,
                                                      String titulo,
                                                      int valorOriginal,
                                                      int valorDesconto,
                                                      String placa,
                                                      String codigoCliente,
                                                      boolean adicaoCupomAtivado,
                                                      ArrayList arrayMeioPagamento,
                                                      Callback callback,
                                                      FragmentManager fragmentManager,
                                                      int fragmentContainerView) {

        iniciarWPSTransacaoPixPendente(mbGaragemWPS, codigoPix, identificador, dataVencimento, dataCriacao, idDesconto, idCupom, titulo,
                valorOriginal, valorDesconto, placa, codigoCliente, adicaoCupomAtivado, arrayMeioPagamento, callback, fragmentManager, fragmentContainerView);
    }

    /**
     * Activity form without a coupon. A null manager and container 0 make iniciarWpsCupomOpcional
     * clear any stored fragment target.
     */
    public void iniciarWPS(MBGaragemWPS mbGaragemWPS, String codigoCliente,
                           boolean adicaoCupomAtivado, String placa, ArrayList<MBMeioPagamento> arrayMeioPagamento,
                           Callback callback) {
        iniciarCallback(callback);
        iniciarWpsCupomOpcional(mbGaragemWPS, codigoCliente, null, adicaoCupomAtivado, placa, null, 0, arrayMeioPagamento);
    }

    /**
     * Activity form with a coupon, which must pass isCupomValido: non-null, with idDescontoWps
     * above 0.
     */
    public void iniciarWPS(MBGaragemWPS mbGaragemWPS, String codigoCliente,
                           MBCupomEstacionamentoWPS cupomEstacionamentoWPS, boolean adicaoCupomAtivado,
                           String placa, ArrayList<MBMeioPagamento> arrayMeioPagamento, Callback callback) {

        iniciarCallback(callback);

        if (!isCupomValido(cupomEstacionamentoWPS)) {
            return;
        }

        iniciarWpsCupomOpcional(mbGaragemWPS, codigoCliente, cupomEstacionamentoWPS, adicaoCupomAtivado, placa, null, 0, arrayMeioPagamento);
    }

    /**
     * Activity form of the pending Pix entry. It passes null and 0, so the transaction opens in
     * EstacionamentoWPSActivity.
     */
    public void iniciarWPSParaExibirTransacao(MBGaragemWPS mbGaragemWPS,
                                              String codigoPix,
                                              String identificador,
                                              Date dataVencimento,
                                              Date dataCriacao,
                                              int idDesconto,
                                              String idCupom,
                                              String titulo,
                                              int valorOriginal,
                                              int valorDesconto,
                                              String placa,
                                              String codigoCliente,
                                              boolean adicaoCupomAtivado,
                                              ArrayList arrayMeioPagamento,
                                              Callback callback) {

        iniciarWPSTransacaoPixPendente(mbGaragemWPS, codigoPix, identificador, dataVencimento, dataCriacao, idDesconto, idCupom, titulo,
                valorOriginal, valorDesconto, placa, codigoCliente, adicaoCupomAtivado, arrayMeioPagamento, callback, null, 0);
    }

    /**
     * Opens the WPS statement. Unlike the parking start, it takes no payment methods and no
     * positive garage id check. It leaves the fragment target untouched, since the statement
     * branch of the listener never reads it.
     */
    public void iniciarWPSParaExibirExtrato(MBGaragemWPS mbGaragemWPS, String codigoCliente, Callback callback) {
        // This must come first, because iniciarCallbackErro calls this.callback directly. A null
        // callback throws instead of being reported.
        if (callback == null) {
            throw new IllegalArgumentException("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto Callback não pode ser null.");
        } else {
            this.callback = callback;
        }

        if (mbGaragemWPS == null) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto MBGaragemWPS deve ser preenchido.");
            return;
        }

        if (mbGaragemWPS.getUrlGateway() == null || mbGaragemWPS.getUrlGateway().isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Url do gateway está vazia.");
            return;
        }

        if (mbGaragemWPS.getSenhaGateway() == null || mbGaragemWPS.getSenhaGateway().isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Senha do gateway está vazia.");
            return;
        }

        if (mbGaragemWPS.getTrackingId() == null || mbGaragemWPS.getTrackingId().isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. TrackingId está vazio.");
            return;
        }

        if (codigoCliente == null || codigoCliente.isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Código do usuário devem ser preenchido.");
            return;
        }


        // salva a garagem selecionada no sharedPref
        EstacionamentoPrefs.setMBGaragemWPS(context, mbGaragemWPS);
        EstacionamentoPrefs.setCodigoCliente(context, codigoCliente);
        EstacionamentoPrefs.setEstacionamentoAtivado(context, WPS);
        // Cleared, so getCupomEstacionamentoWPSAplicado returns null after a statement start.
        cupomEstacionamentoWPSAplicado = null;

        // Set before execute(), so the listener knows what to open if the check reports success
        // for a flagged garage.
        acaoSolicitada = WPS_ACAO_ABRIR_EXTRATO;

        // The WPS check receives the numeric garage id as text (garagemId 57 becomes "57")
        // together with the tracking id.
        conexaoBloqueioGaragem = new ConexaoBloqueioGaragem(context, conexaoListener, String.valueOf(mbGaragemWPS.getGaragemId()),mbGaragemWPS.getTrackingId());
        conexaoBloqueioGaragem.execute();

        // Reads the flag left by earlier checks, under the tracking id just saved. When the flag
        // is set, opening the screen waits for conexaoListener.onSucesso.
        if (!isGaragemBloqueada()) {
            irParaExtratoWPS();
        }
    }

    /**
     * Nepos statement start. It follows the same flow as the WPS statement but requires
     * idEstacionamento instead of a password, and sends that id to the lock check.
     */
    public void iniciarNeposParaAbrirExtrato(MBGaragemNepos mbGaragemNepos, String codigoCliente, Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto Callback não pode ser null.");
        } else {
            this.callback = callback;
        }

        if (mbGaragemNepos == null) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto MBGaragemNepos deve ser preenchido.");
            return;
        }

        if (mbGaragemNepos.getUrlGateway() == null || mbGaragemNepos.getUrlGateway().isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Url do gateway está vazia.");
            return;
        }

        if (mbGaragemNepos.getIdEstacionamento() == null || mbGaragemNepos.getIdEstacionamento().isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. IdEstacionamento está vazio.");
            return;
        }

        if (mbGaragemNepos.getTrackingId() == null || mbGaragemNepos.getTrackingId().isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. TrackingId está vazio.");
            return;
        }

        if (codigoCliente == null || codigoCliente.isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Código do usuário devem ser preenchido.");
            return;
        }

        acaoSolicitada = NEPOS_ACAO_ABRIR_EXTRATO;

        // salva a garagem selecionada no sharedPref
        EstacionamentoPrefs.setMBGaragemNepos(context, mbGaragemNepos);
        EstacionamentoPrefs.setCodigoCliente(context, codigoCliente);
        EstacionamentoPrefs.setEstacionamentoAtivado(context, NEPOS);

        conexaoBloqueioGaragem = new ConexaoBloqueioGaragem(context, conexaoListener, mbGaragemNepos.getIdEstacionamento(), mbGaragemNepos.getTrackingId());
        conexaoBloqueioGaragem.execute();

        if (!isGaragemBloqueada()) {
            irParaExtratoNepos();
        }
    }

    /**
     * Activity form of the Nepos parking screen. Besides the statement checks, it requires
     * limiteDiasComprovantes between 0 and 1800 inclusive: 1800 passes, while 1801 or -1 stops
     * with onError.
     */
    public void iniciarNeposComGaragem(MBGaragemNepos mbGaragemNepos, String codigoCliente, Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto Callback não pode ser null.");
        } else {
            this.callback = callback;
        }

        if (mbGaragemNepos == null) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto MBGaragemNepos deve ser preenchido.");
            return;
        }

        if (mbGaragemNepos.getUrlGateway() == null || mbGaragemNepos.getUrlGateway().isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Url do gateway está vazia.");
            return;
        }

        if (mbGaragemNepos.getIdEstacionamento() == null || mbGaragemNepos.getIdEstacionamento().isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. IdEstacionamento está vazio.");
            return;
        }

        if (mbGaragemNepos.getTrackingId() == null || mbGaragemNepos.getTrackingId().isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. TrackingId está vazio.");
            return;
        }

        if (mbGaragemNepos.getLimiteDiasComprovantes() < 0) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Valor mínimo para listar comprovantes é de 0 dias ");
            return;
        }

        if (mbGaragemNepos.getLimiteDiasComprovantes() > 1800) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Valor máximo para listar comprovantes é de 1800 dias ");
            return;
        }

        if (codigoCliente == null || codigoCliente.isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Código do usuário devem ser preenchido.");
            return;
        }

        acaoSolicitada = NEPOS_ACAO_ABRIR_ESTACIONAMENTO;
        // Cleared so that conexaoListener opens EstacionamentoNeposActivity rather than a fragment
        // target kept from an earlier fragment start.
        this.fragmentManager = null;
        this.fragmentContainerView = 0;


        // salva a garagem selecionada no sharedPref
        EstacionamentoPrefs.setMBGaragemNepos(context, mbGaragemNepos);
        EstacionamentoPrefs.setCodigoCliente(context, codigoCliente);
        EstacionamentoPrefs.setEstacionamentoAtivado(context, NEPOS);

        conexaoBloqueioGaragem = new ConexaoBloqueioGaragem(context, conexaoListener, mbGaragemNepos.getIdEstacionamento(), mbGaragemNepos.getTrackingId());
        conexaoBloqueioGaragem.execute();

        if (!isGaragemBloqueada()) {
            irParaEstacionamentoNepos();
        }
    }

    /**
     * Fragment form of the Nepos parking screen. The fragment target is validated before the
     * garage, so its error is the one reported when both are wrong.
     */
    public void iniciarNeposFragmentComGaragem(MBGaragemNepos mbGaragemNepos,
                                               String codigoCliente,
                                               Callback callback,
                                               FragmentManager fragmentManager,
                                               int fragmentContainerView) {


        if (callback == null) {
            throw new IllegalArgumentException("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto Callback não pode ser null.");
        } else {
            this.callback = callback;
        }

        if (!isFragmentValido(fragmentManager, fragmentContainerView)) {
            return;
        }

        if (mbGaragemNepos == null) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto MBGaragemNepos deve ser preenchido.");
            return;
        }

        if (mbGaragemNepos.getUrlGateway() == null || mbGaragemNepos.getUrlGateway().isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Url do gateway está vazia.");
            return;
        }

        if (mbGaragemNepos.getIdEstacionamento() == null || mbGaragemNepos.getIdEstacionamento().isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. IdEstacionamento está vazio.");
            return;
        }

        if (mbGaragemNepos.getTrackingId() == null || mbGaragemNepos.getTrackingId().isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. TrackingId está vazio.");
            return;
        }

        if (mbGaragemNepos.getLimiteDiasComprovantes() < 0) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Valor mínimo para listar comprovantes é de 0 dias ");
            return;
        }

        if (mbGaragemNepos.getLimiteDiasComprovantes() > 1800) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Valor máximo para listar comprovantes é de 1800 dias ");
            return;
        }

        if (codigoCliente == null || codigoCliente.isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Código do usuário devem ser preenchido.");
            return;
        }

        acaoSolicitada = NEPOS_ACAO_ABRIR_ESTACIONAMENTO;

        // Stored for conexaoListener, which adds ConsultaTicketNeposFragment to the same container
        // when the garage was flagged.
        if (fragmentManager != null && fragmentContainerView != 0) {
            this.fragmentManager = fragmentManager;
            this.fragmentContainerView = fragmentContainerView;
        }


        // salva a garagem selecionada no sharedPref
        EstacionamentoPrefs.setMBGaragemNepos(context, mbGaragemNepos);
        EstacionamentoPrefs.setCodigoCliente(context, codigoCliente);
        EstacionamentoPrefs.setEstacionamentoAtivado(context, NEPOS);

        conexaoBloqueioGaragem = new ConexaoBloqueioGaragem(context, conexaoListener, mbGaragemNepos.getIdEstacionamento(), mbGaragemNepos.getTrackingId());
        conexaoBloqueioGaragem.execute();

        if (!isGaragemBloqueada()) {
            // Uses the arguments rather than the fields; at this point both hold the same values.
            irParaFragmentNepos(fragmentManager, fragmentContainerView);
        }
    }

    /**
     * Linkc statement start. Linkc garage data is read from public fields and needs a user and
     * password as well as the URL and tracking id. getIdGaragem() supplies the id for the lock
     * check.
     */
    public void iniciarLinkcParaExibirExtratoComGaragem(GaragemLinkc garagemLinkc, String codigoCliente, Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto Callback não pode ser null.");
        } else {
            this.callback = callback;
        }

        if (garagemLinkc == null) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto MBGaragemLinkc deve ser preenchido.");
            return;
        }

        if (garagemLinkc.urlGateway == null || garagemLinkc.urlGateway.isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Url do gateway está vazia.");
            return;
        }

        if (garagemLinkc.usuarioGateway == null || garagemLinkc.usuarioGateway.isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Usuário do gateway está vazio.");
            return;
        }

        if (garagemLinkc.senhaGateway == null || garagemLinkc.senhaGateway.isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Senha do gateway está vazia.");
            return;
        }

        if (garagemLinkc.trackingId == null || garagemLinkc.trackingId.isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. TrackingId está vazio.");
            return;
        }

        if (codigoCliente == null || codigoCliente.isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Código do usuário devem ser preenchido.");
            return;
        }

        acaoSolicitada = LINKC_ACAO_ABRIR_EXTRATO;

        // salva a garagem selecionada no sharedPref
        EstacionamentoPrefs.setMBGaragemLinkc(context, garagemLinkc);
        EstacionamentoPrefs.setCodigoCliente(context, codigoCliente);
        EstacionamentoPrefs.setEstacionamentoAtivado(context, LINKC);


        conexaoBloqueioGaragem = new ConexaoBloqueioGaragem(context, conexaoListener, garagemLinkc.getIdGaragem(), garagemLinkc.trackingId);
        conexaoBloqueioGaragem.execute();

        if (!isGaragemBloqueada()) {
            irParaExtratoLinkc();
        }
    }

    /**
     * Linkc parking start, with the same validation as the statement. There is no fragment form,
     * and the Linkc branch of the listener never reads the fragment fields.
     */
    public void iniciarLinkcComGaragem(GaragemLinkc garagemLinkc, String codigoCliente,
                                       Callback callback) {

        if (callback == null) {
            throw new IllegalArgumentException("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto Callback não pode ser null.");
        } else {
            this.callback = callback;
        }

        if (garagemLinkc == null) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto MBGaragemLinkc deve ser preenchido.");
            return;
        }

        if (garagemLinkc.urlGateway == null || garagemLinkc.urlGateway.isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Url do gateway está vazia.");
            return;
        }

        if (garagemLinkc.usuarioGateway == null || garagemLinkc.usuarioGateway.isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Usuário do gateway está vazio.");
            return;
        }

        if (garagemLinkc.senhaGateway == null || garagemLinkc.senhaGateway.isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Senha do gateway está vazia.");
            return;
        }

        if (garagemLinkc.trackingId == null || garagemLinkc.trackingId.isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. TrackingId está vazio.");
            return;
        }

        if (codigoCliente == null || codigoCliente.isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Código do usuário devem ser preenchido.");
            return;
        }

        acaoSolicitada = LINKC_ACAO_ABRIR_ESTACIONAMENTO;


        // salva a garagem selecionada no sharedPref
        EstacionamentoPrefs.setMBGaragemLinkc(context, garagemLinkc);
        EstacionamentoPrefs.setCodigoCliente(context, codigoCliente);
        EstacionamentoPrefs.setEstacionamentoAtivado(context, LINKC);


        conexaoBloqueioGaragem = new ConexaoBloqueioGaragem(context, conexaoListener, garagemLinkc.getIdGaragem(), garagemLinkc.trackingId);
        conexaoBloqueioGaragem.execute();

        if (!isGaragemBloqueada()) {
            irParaEstacionamentoLinkc();
        }
    }

    /**
     * Shared body of both pending Pix entry points. It validates the WPS garage and saves it with
     * the client code and payment methods. It then rebuilds a PaymentRequest from the flat
     * arguments and opens either PagarTicketPixFragment or EstacionamentoWPSActivity with it.
     */
    private void iniciarWPSTransacaoPixPendente(MBGaragemWPS mbGaragemWPS, String codigoPix, String identificador, Date dataVencimento, Date dataCriacao, int idDesconto, String idCupom, String titulo, int valorOriginal, int valorDesconto, String placa, String codigoCliente, boolean adicaoCupomAtivado, ArrayList arrayMeioPagamento, Callback callback, FragmentManager fragmentManager, int fragmentContainerView){
        if (callback == null) {
            throw new IllegalArgumentException("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto Callback não pode ser null.");
        } else {
            this.callback = callback;
        }

        if (mbGaragemWPS == null) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto MBGaragemWPS deve ser preenchido.");
            return;
        }

        if (mbGaragemWPS.getUrlGateway() == null || mbGaragemWPS.getUrlGateway().isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Url do gateway está vazia.");
            return;
        }

        if (mbGaragemWPS.getSenhaGateway() == null || mbGaragemWPS.getSenhaGateway().isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Senha do gateway está vazia.");
            return;
        }

        if (mbGaragemWPS.getTrackingId() == null || mbGaragemWPS.getTrackingId().isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. TrackingId está vazio.");
            return;
        }

        if (codigoCliente == null) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Código do usuário devem ser preenchido.");
            return;
        }

        acaoSolicitada = WPS_ACAO_ABRIR_TRANSACAO_PIX_PENDENTE;

        // Clears the stored plate. The plate for this flow travels inside the ticket built below.
        setPlaca(null);
        // salva a garagem selecionada no sharedPref
        EstacionamentoPrefs.setEstacionamentoAtivado(context, WPS);
        EstacionamentoPrefs.setMBGaragemWPS(context, mbGaragemWPS);
        EstacionamentoPrefs.setCodigoCliente(context, codigoCliente);
        EstacionamentoPrefs.setMeiosPagamento(context, arrayMeioPagamento);


        // commit() writes synchronously and returns only after the write is done.
        // isAdicaoCupomAtivado reads the same file and key.
        SharedPreferences pref = context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefDados = pref.edit();
        prefDados.putBoolean("adicao_cupom_ativado", adicaoCupomAtivado);
        prefDados.commit();


        PaymentRequest paymentRequest = new PaymentRequest();


        ParkingTicketState parkingTicketState = new ParkingTicketState();
        parkingTicketState.placa = placa;
        parkingTicketState.valorOriginal = valorOriginal;
        // valorTotal is the sum of the two amounts: valorOriginal 1000 and valorDesconto 200 give
        // 1200.
        parkingTicketState.valorTotal = valorOriginal + valorDesconto;
        parkingTicketState.valorDesconto = valorDesconto;
        // dataCriacao must be non-null, because getTime() is called on it; its epoch milliseconds
        // become the entry time.
        parkingTicketState.setDataEntrada(dataCriacao.getTime());

        parkingTicketState.garagemId = mbGaragemWPS.getGaragemId();

        // aplica a promoção/cupom
        // valida se foi selecionado um cupom para aplicar
        if (idCupom != null) {
            // A non-null idCupom takes precedence over idDesconto. The coupon carries both ids and
            // the title, becomes the applied coupon, and the ticket takes whatever promotion
            // getPromocaoDoCupomSeHouver derives from it.
            MBCupomEstacionamentoWPS cupom = new MBCupomEstacionamentoWPS();
            cupom.setTitulo(titulo);
            cupom.setIdCupom(idCupom);
            cupom.setIdDescontoWps(idDesconto);
            cupomEstacionamentoWPSAplicado = cupom;

            parkingTicketState.promocao = cupom.getPromocaoDoCupomSeHouver();

        } else if (idDesconto != 0){

            // Without a coupon, a non-zero idDesconto becomes a bare promotion with that id and
            // title. For example, idCupom null with idDesconto 12 gives promotion 12, while null
            // with 0 leaves the ticket without a promotion.
            PromocaoEstacionamentoWPS promo = new PromocaoEstacionamentoWPS();
            promo.setTitulo(titulo);
            promo.setIdPromocao(idDesconto);

            parkingTicketState.promocao = promo;

        }

        paymentRequest.ticket = parkingTicketState;
        paymentRequest.idTransacao = identificador;
        paymentRequest.codigoPix = codigoPix;
        paymentRequest.dataVencimento = dataVencimento;

        // Kept in the field as well as passed directly, because the listener's delayed open has no
        // access to this local variable.
        transacaoPixWPSPendente = paymentRequest;

        // Stored only when both are usable. Otherwise the values from an earlier fragment start
        // are cleared.
        if (fragmentManager != null && fragmentContainerView != 0) {
            this.fragmentManager = fragmentManager;
            this.fragmentContainerView = fragmentContainerView;
        } else {
            this.fragmentManager = null;
            this.fragmentContainerView = 0;
        }


        conexaoBloqueioGaragem = new ConexaoBloqueioGaragem(context, conexaoListener, String.valueOf(mbGaragemWPS.getGaragemId()), mbGaragemWPS.getTrackingId());
        conexaoBloqueioGaragem.execute();

        if (!isGaragemBloqueada()) {
            if (fragmentManager != null && fragmentContainerView != 0) {
                irParaFragmentWPSTransacaoPixPendente(fragmentManager, fragmentContainerView, paymentRequest);
            } else {
                irParaTransacaoPixPendente(paymentRequest);
            }
        }

    }

    /**
     * Shared body of the four WPS parking starts. Callers have already installed the callback and,
     * where their form needs it, checked the coupon and fragment target; the coupon may be null.
     * The validation order decides which single error is reported: garage, positive garage id,
     * URL, password, tracking id, client code, payment methods, then the minimum-payment bound.
     */
    private void iniciarWpsCupomOpcional(MBGaragemWPS mbGaragemWPS, String codigoCliente, MBCupomEstacionamentoWPS cupomEstacionamentoWPS, boolean adicaoCupomAtivado, String placa, FragmentManager fragmentManager, int fragmentContainerView, ArrayList<MBMeioPagamento> arrayMeioPagamento) {

        if (mbGaragemWPS == null) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto MBGaragemWPS deve ser preenchido.");
            return;
        }

        // A garage id of 0 is rejected as well as negative ids.
        if (mbGaragemWPS.getGaragemId() <= 0) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Id garagem está com valor menor que zero.");
            return;
        }

        if (mbGaragemWPS.getUrlGateway() == null || mbGaragemWPS.getUrlGateway().isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Url do gateway está vazia.");
            return;
        }

        if (mbGaragemWPS.getSenhaGateway() == null || mbGaragemWPS.getSenhaGateway().isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Senha do gateway está vazia.");
            return;
        }

        if (mbGaragemWPS.getTrackingId() == null || mbGaragemWPS.getTrackingId().isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. TrackingId está vazio.");
            return;
        }

        if (codigoCliente == null || codigoCliente.isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Código do usuário deve ser preenchido.");
            return;
        }

        // An empty list counts as missing, so at least one payment method is required.
        if (arrayMeioPagamento == null || arrayMeioPagamento.isEmpty()) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Informação dos meios de pagamento suportados ausente.");
            return;
        }

        // Compares the value set through setValorMinimoPagamentoComPromoWPS, not an argument. With
        // 150 the start fails; with 100 or 0 it passes.
        if (valorMinimoPagamentoComPromoWPS > 0 && valorMinimoPagamentoComPromoWPS > WPS_VALOR_MAXIMO_PAGAMENTO_COM_CUPOM) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. Valor mínimo deve ser menor que 1 real.");
            return;
        }

        // Atribui o cupom
        this.cupomEstacionamentoWPSAplicado = cupomEstacionamentoWPS;

        acaoSolicitada = WPS_ACAO_ABRIR_ESTACIONAMENTO;

        // Valid fragment arguments switch to fragment mode. Otherwise the stored target is
        // cleared, so the listener falls back to EstacionamentoWPSActivity.
        if (fragmentManager != null && fragmentContainerView != 0) {
            this.fragmentManager = fragmentManager;
            this.fragmentContainerView = fragmentContainerView;
        } else {
            this.fragmentManager = null;
            this.fragmentContainerView = 0;
        }


        // salva a garagem selecionada no sharedPref
        EstacionamentoPrefs.setPlaca(context, placa);
        EstacionamentoPrefs.setMBGaragemWPS(context, mbGaragemWPS);
        EstacionamentoPrefs.setCodigoCliente(context, codigoCliente);
        EstacionamentoPrefs.setEstacionamentoAtivado(context, WPS);
        EstacionamentoPrefs.setMeiosPagamento(context, arrayMeioPagamento);

        // Same file and key that isAdicaoCupomAtivado reads back.
        SharedPreferences pref = context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefDados = pref.edit();
        prefDados.putBoolean("adicao_cupom_ativado", adicaoCupomAtivado);
        prefDados.commit();

        conexaoBloqueioGaragem = new ConexaoBloqueioGaragem(context, conexaoListener, String.valueOf(mbGaragemWPS.getGaragemId()), mbGaragemWPS.getTrackingId());
        conexaoBloqueioGaragem.execute();

        if (!isGaragemBloqueada()) {
            if (fragmentManager != null && fragmentContainerView != 0) {
                irParaFragmentWps(fragmentManager, fragmentContainerView);
            } else {
                irParaEstacionamentoWPS();
            }
        }
    }

    /**
     * A missing key reads as false, so a garage that has never been checked counts as unblocked
     * and opens at once.
     */
    private boolean isGaragemBloqueada() {
        // Verifica se a garagem está bloqueada

        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.shared_pref_bloqueio_gragem), Context.MODE_PRIVATE);
        String trakingId = getTrackingIdBloqueio();

        return pref.getBoolean(trakingId, false);
    }

    /**
     * Each activity helper starts its screen with FLAG_ACTIVITY_SINGLE_TOP. When that activity is
     * already on top of the task, it receives onNewIntent instead of a second copy being created.
     */
    private void irParaExtratoNepos() {
        Intent irParaEstacionamento = new Intent(context, ExtratoNeposActivity.class);
        irParaEstacionamento.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(irParaEstacionamento);
    }

    private void irParaEstacionamentoNepos() {
        Intent irParaEstacionamento = new Intent(context, EstacionamentoNeposActivity.class);
        irParaEstacionamento.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(irParaEstacionamento);
    }

    private void irParaEstacionamentoLinkc() {
        Intent irParaEstacionamento = new Intent(context, EstacionamentoLinkcActivity.class);
        irParaEstacionamento.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(irParaEstacionamento);
    }

    private void irParaExtratoLinkc() {
        Intent irParaEstacionamento = new Intent(context, ExtratoLinkcActivity.class);
        irParaEstacionamento.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(irParaEstacionamento);
    }

    private void irParaExtratoWPS() {
        Intent irParaExtratoWPS = new Intent(context, ExtratoWPSActivity.class);
        irParaExtratoWPS.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(irParaExtratoWPS);
    }

    private void irParaEstacionamentoWPS() {
        Intent irParaEstacionamento = new Intent(context, EstacionamentoWPSActivity.class);
        irParaEstacionamento.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(irParaEstacionamento);
    }

    /**
     * Adds rather than replaces, so calling it twice stacks two ConsultaTicketNeposFragment
     * instances in the container. commit() schedules the transaction to run later on the main
     * thread.
     */
    private void irParaFragmentNepos(FragmentManager fragmentManager, int idContainer) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(idContainer, ConsultaTicketNeposFragment.class, null);
        transaction.commit();
    }

    /**
     * The PaymentRequest reaches the fragment through the Bundle passed to add() under
     * "transacao_pix", the same key the activity path uses for its extra.
     */
    private void irParaFragmentWPSTransacaoPixPendente(FragmentManager fragmentManager, int idContainer, PaymentRequest paymentRequest) {
        Fragment fragment = new PagarTicketPixFragment();
        Bundle arg = new Bundle();
        arg.putParcelable("transacao_pix", paymentRequest);
        fragment.setArguments(arg);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(idContainer, PagarTicketPixFragment.class, arg);
        transaction.commit();
    }

    /**
     * WPS parking in fragment form: adds ConsultaHolder to the container without arguments.
     */
    private void irParaFragmentWps(FragmentManager fragmentManager, int idContainer) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(idContainer, ConsultaHolder.class, null);
        transaction.commit();
    }

    /**
     * Pending Pix in activity mode reuses EstacionamentoWPSActivity, marked by the
     * abrirTransacaoPendente extra. Unlike the other helpers, it sets no SINGLE_TOP flag.
     */
    private void irParaTransacaoPixPendente(PaymentRequest paymentRequest) {
        Intent irParaTransacao = new Intent(context, EstacionamentoWPSActivity.class);
        irParaTransacao.putExtra("transacao_pix", paymentRequest);
        irParaTransacao.putExtra("abrirTransacaoPendente", true);
        context.startActivity(irParaTransacao);
    }

    /**
     * Throws on null instead of reporting, because without a callback iniciarCallbackErro would
     * have nothing to call.
     */
    private void iniciarCallback(Callback _callback) {
        if (_callback == null) {
            throw new IllegalArgumentException("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto Callback não pode ser null.");
        } else {
            this.callback = _callback;
        }
    }

    // repassa a mensagem de erro ao callback registrado
    private void iniciarCallbackErro(String mensagem) {
        // Relies on callback being set. Every start method installs it before any validation that
        // reaches this method.
        callback.onError(mensagem);
    }

    /**
     * Rejects null and any idDescontoWps of 0 or below: 0 fails and 1 passes. The reason is
     * reported before false is returned.
     */
    private boolean isCupomValido(MBCupomEstacionamentoWPS cupomEstacionamentoWPS) {
        if (cupomEstacionamentoWPS == null) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. MBCupomEstacionamentoWPS deve ser preenchido.");
            return false;
        }

        if (cupomEstacionamentoWPS.getIdDescontoWps() <= 0) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. id do desconto está com valor menor que zero ou igual a zero.");
            return false;
        }
        return true;
    }

    /**
     * Only a null manager and container 0 are rejected; any other int passes without a resource
     * lookup.
     */
    private boolean isFragmentValido(FragmentManager fragmentManager, int fragmentContainerView) {
        if (fragmentManager == null) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. FragmentManager não pode ser null");
            return false;
        }

        if (fragmentContainerView == 0) {
            iniciarCallbackErro("Não foi possível iniciar o MBFrameworkEstacionamento. ContainerView não pode ser zero");
            return false;
        }
        return true;
    }

    /**
     * Resets the Linkc token to an empty string with expiry 0 instead of removing the keys.
     * apply() only queues the write, so true means it was queued; false appears only when building
     * the edit throws.
     */
    public boolean limparTokenLinkc() {
        try {
            SharedPreferences pref = context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE);
            // limpa o token
            SharedPreferences.Editor prefDados = pref.edit();

            prefDados.putString("linkc_token", "");
            prefDados.putLong("linkc_token_exp", 0);

            prefDados.apply();

            return true;
        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * Must be called before a WPS parking start to take effect, since the bound is checked during
     * that start.
     */
    public void setValorMinimoPagamentoComPromoWPS(int valorMinimoPagamentoComPromoWPS) {
        this.valorMinimoPagamentoComPromoWPS = valorMinimoPagamentoComPromoWPS;
    }

    /**
     * Reads the flag saved by the last WPS parking or pending Pix start, or false if neither has
     * run.
     */
    public boolean isAdicaoCupomAtivado() {
        SharedPreferences pref = context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE);
        return pref.getBoolean("adicao_cupom_ativado", false);
    }

    /**
     * The garage getters read EstacionamentoPrefs on every call. They return the last garage saved
     * for each provider, even after a different provider became active.
     */
    public MBGaragemWPS getMBGaragemWPS() {
        return EstacionamentoPrefs.getMBGaragemWPS(context);
    }

    public MBGaragemNepos getMBGaragemNepos() {
        return EstacionamentoPrefs.getMBGaragemNepos(context);
    }

    public GaragemLinkc getMBGaragemLinkc() {
        return EstacionamentoPrefs.getMBGaragemLinkc(context);
    }

    /**
     * Held in memory only, unlike the garages, so it does not survive the end of the process.
     */
    public MBCupomEstacionamentoWPS getCupomEstacionamentoWPSAplicado() {
        return cupomEstacionamentoWPSAplicado;
    }

    public int getValorMinimoPagamentoComPromoWPS() {
        return valorMinimoPagamentoComPromoWPS;
    }

    public void setCupomEstacionamentoWPSAplicado(MBCupomEstacionamentoWPS cupomEstacionamentoWPSAplicado) {
        this.cupomEstacionamentoWPSAplicado = cupomEstacionamentoWPSAplicado;
    }

    /**
     * The provider id (WPS, LINKC or NEPOS) saved by the last start that passed validation.
     */
    public int getEstacionamentoAtivado() {
        return EstacionamentoPrefs.getEstacionamentoAtivado(context);
    }

    public VisibilityCallback getAnalyticsListener() {
        return analyticsListener;
    }

    public void setAnalyticsListener(VisibilityCallback analyticsListener) {
        this.analyticsListener = analyticsListener;
    }

    public PaymentScreen getLinkcListener() {
        return linkcListener;
    }

    public void setLinkcListener(PaymentScreen linkcListener) {
        this.linkcListener = linkcListener;
    }

    /** The tracking id that keys the blocked flag: the active provider's garage, else getTrackingId(). */
    private String getTrackingIdBloqueio() {
        // WPS has no branch of its own: getTrackingId checks the WPS garage first, so a stored WPS
        // garage supplies the key. If the active provider's garage is missing, the key comes from
        // whichever garage getTrackingId finds.
        int ativado = EstacionamentoPrefs.getEstacionamentoAtivado(context);
        if (ativado == LINKC && EstacionamentoPrefs.getMBGaragemLinkc(context) != null) {
            return EstacionamentoPrefs.getMBGaragemLinkc(context).trackingId;
        }

        if (ativado == NEPOS && EstacionamentoPrefs.getMBGaragemNepos(context) != null) {
            return EstacionamentoPrefs.getMBGaragemNepos(context).getTrackingId();
        }
        return getTrackingId();
    }

    /**
     * The order WPS, Linkc, Nepos decides which tracking id is returned when more than one garage
     * is stored. Returns null when none is stored.
     */
    public String getTrackingId() {
        // Example: with both a WPS and a Nepos garage stored, this returns the WPS tracking id
        // even while Nepos is active. getTrackingIdBloqueio handles that case for Nepos and Linkc.
        if (EstacionamentoPrefs.getMBGaragemWPS(context) != null) {
            return EstacionamentoPrefs.getMBGaragemWPS(context).getTrackingId();
        }

        if (EstacionamentoPrefs.getMBGaragemLinkc(context) != null) {
            return EstacionamentoPrefs.getMBGaragemLinkc(context).trackingId;
        }

        if (EstacionamentoPrefs.getMBGaragemNepos(context) != null) {
            return EstacionamentoPrefs.getMBGaragemNepos(context).getTrackingId();
        }
        return null;
    }

    /**
     * Writes through EstacionamentoPrefs, while getPlaca reads the placa key of the
     * MBFrameworkEstacionamento file directly.
     */
    public void setPlaca(String placa) {
        EstacionamentoPrefs.setPlaca(context, placa);
    }

    public String getPlaca() {
        SharedPreferences pref = context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE);
        return pref.getString("placa", null);
    }

    /**
     * Reads id_usuario from the MBFrameworkEstacionamento file directly, returning null when it is
     * absent.
     */
    public String getCodigoCliente() {
        SharedPreferences pref = context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE);
        return pref.getString("id_usuario", null);
    }

    /**
     * The listener fields are only stored and returned; this class never invokes them.
     */
    public void setNeposListener(MBFrameworkEstacionamentoNeposListener neposListener) {
        this.neposListener = neposListener;
    }

    public MBFrameworkEstacionamentoNeposListener getNeposListener() {
        return neposListener;
    }

    public void setWpsListener(MBFrameworkEstacionamentoWPSListener wpsListener) {
        this.wpsListener = wpsListener;
    }

    public MBFrameworkEstacionamentoWPSListener getWPSListener() {
        return wpsListener;
    }

    public MBFrameworkEstacionamentoFirebaseListener getFirebaseListener() {
        return firebaseListener;
    }

    public void setFirebaseListener(MBFrameworkEstacionamentoFirebaseListener firebaseListener) {
        this.firebaseListener = firebaseListener;
    }

    /**
     * Only the WPS garage is consulted. Returns 0 when no WPS garage is stored, even if a Linkc or
     * Nepos garage is active.
     */
    public int getGaragem() {
        if (EstacionamentoPrefs.getMBGaragemWPS(context) != null) {
            return EstacionamentoPrefs.getMBGaragemWPS(context).getGaragemId();
        }
        return 0;
    }

    public void setEsconderLogoPoweredBy(boolean esconderLogoPoweredBy) {
        this.esconderLogoPoweredBy = esconderLogoPoweredBy;
    }

    public boolean deveEsconderPoweredBy() {
        return esconderLogoPoweredBy;
    }
}
