package wps;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import android.widget.EditText;
import android.widget.ListView;
import app.parking.ui.ConsultaHolder;
import br.com.ralratro.frameworkestacionamento.PagarTicketWPSActivity;
import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamentoWPSListener;
import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.frameworkestacionamento.modelo.MBMeioPagamento;
import br.com.ralratro.mobitsplaza.integradorestacionamento.Integrador;
import stubs.host.AppDriver;
import testing.App;

/**
 * What the WPS tests share: the app built for WPS and its parking screen, a stand-in host for the
 * framework's rules (a screen embedding it, the listener it registers, the calls Integrador makes),
 * the results Android hands back between screens, and the WPS stand-in's own calls (the payer's
 * bank paying or cancelling a Pix).
 */
public final class Wps {
    static final String URL_GATEWAY = "http://127.0.0.1:18080/wps/";
    static final String SENHA = "senha-wps-101";
    static final int GARAGEM = 101;
    static final String TRACKING = "trk-garagem-101";
    /** The client code: the uuid of account 1, which parking.Parking.fresh() signs in. */
    static final String CLIENTE = "c0ffee00-0000-4000-8000-000000000001";
    static final String PLACA = "ABC1D23";
    static final int CONTAINER = 0x7f7a0001;

    private Wps() {
    }

    /** The host app's parking screen: the framework's fragment goes into its container. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(CONTAINER);
            setContentView(container);
        }
    }

    /** What the framework tells the host app, and what the host answers it. */
    static final class Ouvinte implements MBFrameworkEstacionamentoWPSListener {
        final List<String> sucessos = new ArrayList<>();
        final List<String> erros = new ArrayList<>();
        /** Of each card payment: its exit time, the card's brand and masked number. */
        final List<String> cartoes = new ArrayList<>();
        final ArrayList<MBCupomEstacionamentoWPS> cupons = new ArrayList<>();
        int comprovantesExibidos;

        @Override
        public void sucessoAoExibirComprovante(Activity activity) {
            comprovantesExibidos++;
        }

        @Override
        public String podePagarTicketWPS(Context context, String numeroTicket) {
            return null;
        }

        @Override
        public ArrayList<MBCupomEstacionamentoWPS> obterCuponsEstacionamento(Context context, String codigoCliente) {
            return cupons;
        }

        @Override
        public void erroAoRealizarPagamento(String numeroTicket, String mensagem, String idCupom, String placa,
                                            int valorMinimoPagamentoComPromo, MBMeioPagamento.MBTipoPagamento tipoPagamento) {
            erros.add(tipoPagamento + " " + numeroTicket + " " + mensagem);
        }

        @Override
        public void sucessoAoRealizarPagamento(String saidaAte, String numeroTicket, String dataPagamento, int valor, int valorPago,
                                               String bandeiraCartao, String cartaoMascarado, String idTransacao, String nsu,
                                               String idEstacionamento, int idPromocao, String idCupom, String placa,
                                               int valorMinimoPagamentoComPromo, MBMeioPagamento.MBTipoPagamento tipoPagamento) {
            sucessos.add(tipoPagamento + " " + numeroTicket + " " + valor + " " + idTransacao + " " + idPromocao + " " + idCupom);
            if (tipoPagamento == MBMeioPagamento.MBTipoPagamento.MBTipoPagamentoCartao) cartoes.add(saidaAte + " " + bandeiraCartao + " " + cartaoMascarado);
        }
    }

    /** The framework is a singleton that keeps the first context it got: each test starts a new one. */
    static void novoFramework() throws Exception {
        java.lang.reflect.Field instance = MBFrameworkEstacionamento.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static Host host() throws Exception {
        novoFramework();
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    /** Integrador.abrirWps as the host app calls it: card and Pix allowed. */
    static void abrirWps(Host host, Ouvinte ouvinte, List<String> falhas, boolean adicaoCupom) {
        abrirWps(host, ouvinte, falhas, adicaoCupom, null);
    }

    /** The same with a parking coupon the host activated (null: none). */
    static void abrirWps(Host host, Ouvinte ouvinte, List<String> falhas, boolean adicaoCupom, MBCupomEstacionamentoWPS cupom) {
        Integrador.abrirWps(host, "Estacionamento Shopping Metrô Itaquera", URL_GATEWAY, SENHA, TRACKING, GARAGEM, CLIENTE, PLACA,
                adicaoCupom, cupom, true, true, host.getSupportFragmentManager(), CONTAINER, falhas::add, null, null, ouvinte);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Integrador.iniciarWPSParaExibirTransacao: the host reopens a Pix it kept. */
    static void exibirTransacao(Host host, Ouvinte ouvinte, List<String> falhas, JSONObject pix, int valor) throws Exception {
        Integrador.iniciarWPSParaExibirTransacao(host, "Estacionamento Shopping Metrô Itaquera", URL_GATEWAY, SENHA, TRACKING, GARAGEM,
                pix.getString("codigoPix"), pix.getString("idTransacao"), new Date(System.currentTimeMillis() + 1_800_000L),
                new Date(System.currentTimeMillis() - 3_600_000L), 0, null, null, valor, 0, PLACA, CLIENTE, false, true, true,
                falhas::add, null, null, ouvinte, host.getSupportFragmentManager(), CONTAINER);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The mall built for WPS (PAGAMENTO_DISPONIVEL pagamento_wps): home, then the bottom bar's "Estacionamento". */
    static EstacionamentoActivity estacionamento(AppDriver driver) throws Exception {
        App.pagamento(R.integer.pagamento_wps);
        Activity tela = App.barra(driver, App.home(driver), R.id.menu_estacionamento);
        assertTrue("opened " + tela, tela instanceof EstacionamentoActivity);
        return (EstacionamentoActivity) tela;
    }

    /** Types the ticket in the framework's lookup on the screen and waits for the payment screen it opens. */
    static PagarTicketWPSActivity consultar(FragmentActivity tela, String numero) throws Exception {
        ConsultaHolder consulta = null;
        for (Fragment f : tela.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConsultaHolder) consulta = (ConsultaHolder) f;
        }
        assertNotNull("the WPS lookup is on " + tela, consulta);
        ((EditText) consulta.requireView().findViewById(R.id.estacionamento_numero_ticket)).setText(numero);
        consulta.requireView().findViewById(R.id.estacionamento_consultar_ticket).performClick();
        return (PagarTicketWPSActivity) new AppDriver().follow(tela, 10_000);
    }

    /** The screen the given one started, started in turn (null when none in time). */
    static Activity seguir(Activity de) throws Exception {
        return new AppDriver().follow(de, 10_000);
    }

    /** Taps row n of the list fragment in the activity's container. */
    static void tocarLinha(ListFragment lista, int n) {
        ListView view = lista.getListView();
        view.performItemClick(view.getAdapter().getView(n, null, view), n, n);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment fragmento(Host host) {
        return host.getSupportFragmentManager().findFragmentById(CONTAINER);
    }

    /** The result the finished screen set, handed to the screen that started it (as Android does). */
    static void devolver(Activity origem, Activity destino) {
        shadowOf(origem).receiveResult(destino.getIntent(), shadowOf(destino).getResultCode(), shadowOf(destino).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (the Pix screen asks for the status every 5 s). */
    static void passar(Duration tempo) {
        shadowOf(Looper.getMainLooper()).idleFor(tempo);
    }

    /** The dialog on screen once it shows, or null. */
    static AlertDialog dialogo(long millis) {
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), millis);
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    static String texto(Dialog dialogo, int id) {
        TextView view = dialogo.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** The stand-in's own calls: POST /wps/2/pix/{id}/pagar or /cancelar. */
    static JSONObject chamar(String metodo, String caminho, String corpo) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + caminho).openConnection();
        c.setRequestMethod(metodo);
        if (corpo != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(corpo.getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        String texto = bytes.toString(StandardCharsets.UTF_8);
        if (status >= 400) throw new IllegalStateException(status + " " + texto);
        return texto.trim().startsWith("{") ? new JSONObject(texto) : new JSONObject().put("lista", new org.json.JSONArray(texto));
    }

    static String apiKey() {
        return app.util.StringUtils.hash(SENHA).toLowerCase(java.util.Locale.ROOT);
    }
}
