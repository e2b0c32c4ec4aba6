/*
 * Pays a ticket through the framework's EstacionamentoNeposActivity, where the card is not typed
 * in the app but registered on a partner page. cadastrarCartao confirms a notice dialog, gets the
 * page activity and its intent from Parking.followForResult, and posts the page's form straight to
 * the stub server over HTTP, as the browser would. The redirect Location from the server goes to
 * the page's WebViewClient, which must claim it and close the page. The result then goes back to
 * the payment screen, and the test polls until the saved card shows. Paying then opens
 * ConfirmarPedidoNeposActivity, and the stored receipt must carry that screen's transaction id.
 */
package parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import br.com.ralratro.frameworkestacionamento.ConfirmarPedidoNeposActivity;
import br.com.ralratro.frameworkestacionamento.EstacionamentoNeposActivity;
import br.com.ralratro.frameworkestacionamento.ExibirSiteNeposActivity;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;
import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;

/** Nepos through the parking framework: lookup, card registration on the partner's page, payment. */
@RunWith(RobolectricTestRunner.class)
public class NeposTest {

    private MallServer server;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        server = Parking.fresh();
        driver = new AppDriver();
    }

    Activity openNepos() throws Exception {
        Activity host = driver.start(new Intent(RuntimeEnvironment.getApplication(), EstacionamentoActivity.class));
        MBFrameworkEstacionamento.getInstance(host).iniciarNeposComGaragem(Parking.garagemNepos("1001"), Parking.CLIENTE, Parking.erros::add);
        Activity nepos = driver.follow(host, 5_000);
        assertTrue("opened " + nepos, nepos instanceof EstacionamentoNeposActivity);
        return nepos;
    }

    Activity lookUp(Activity nepos, String ticket) throws Exception {
        Parking.type(nepos, R.id.estacionamento_numero_ticket, ticket);
        Parking.click(nepos, R.id.estacionamento_consultar_ticket);
        return driver.follow(nepos, 10_000);
    }

    /** Registers a card on the partner's page, the way the client fills it in the browser. */
    void cadastrarCartao(PagarTicketNeposActivity pagar) throws Exception {
        Parking.click(pagar, R.id.pagamento_botao_cadastrar_cartao);
        // The register button first shows an alert; its positive button goes on to the partner
        // page.
        AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Index 0 holds the started page activity and index 1 holds the intent that opened it,
        // read below for its url extra.
        Object[] site = Parking.followForResult(driver, pagar, 10_000);
        assertNotNull("the partner's page opened", site);
        ExibirSiteNeposActivity pagina = (ExibirSiteNeposActivity) site[0];
        String url = ((Intent) site[1]).getStringExtra("url");

        // the browser: the form of the page, then the partner sends it to the redirect address
        String id = url.substring(url.indexOf("tokenizationId=") + "tokenizationId=".length());
        // URL-encoded form body: the slash in the expiry is already written as %2F, and the holder
        // name goes through URLEncoder.
        String form = "tokenizationId=" + id + "&numero=5555555555554444&validade=11%2F31&codigoSeguranca=456&portador="
                + URLEncoder.encode("MARIA SOUZA", StandardCharsets.UTF_8.name());
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:18080/nepos/Validacao/v1/Cadastro").openConnection();
        // Redirects are not followed, so the 302 status and its Location header can be read.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.setRequestMethod("POST");
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        String destino = post.getHeaderField("Location");
        // The page's WebView is the first child of its content view.
        WebView web = (WebView) ((ViewGroup) pagina.findViewById(android.R.id.content)).getChildAt(0);
        // The client must take over the redirect address instead of loading it, and doing so
        // finishes the page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, destino));
        assertTrue(pagina.isFinishing());
        // Hands the page's result intent back to the payment screen, as a finished activity would.
        Parking.returnResult(pagar, (Intent) site[1], pagina);

        // the screen polls Nepos until the card shows up
        AppDriver.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return pagar.findViewById(R.id.pagamento_wrapper_cartao_salvo).getVisibility() == View.VISIBLE;
        }, 15_000);
    }

    @Test
    public void ticketIsPaidWithTheCardRegisteredOnThePartnersPage() throws Exception {
        Activity nepos = openNepos();
        Activity tela = lookUp(nepos, "1234567890123");
        assertTrue("opened " + tela, tela instanceof PagarTicketNeposActivity);
        PagarTicketNeposActivity pagar = (PagarTicketNeposActivity) tela;
        assertEquals("R$ 16,00", Parking.text(pagar, R.id.pagamento_tarifa_ticket).replace('\u00a0', ' '));

        cadastrarCartao(pagar);
        assertEquals(View.VISIBLE, pagar.findViewById(R.id.pagamento_wrapper_cartao_salvo).getVisibility());
        // The masked number ends with the last four digits of the card posted on the partner page.
        assertTrue(Parking.text(pagar, R.id.pagamento_numero_cartao_mascarado).contains("4444"));

        Parking.type(pagar, R.id.pagamento_documento_cartao, "52998224725");
        Parking.click(pagar, R.id.pagamento_botao_pagar);
        // Paying starts the confirmation screen; its activity and intent come back in the same
        // two-element form.
        Object[] confirmacao = Parking.followForResult(driver, pagar, 10_000);
        assertNotNull("payment confirmed", confirmacao);
        assertTrue("opened " + confirmacao[0], confirmacao[0] instanceof ConfirmarPedidoNeposActivity);

        JSONArray comprovantes = server.data.getJSONArray("nepos_comprovantes");
        assertEquals(1, comprovantes.length());
        JSONObject comprovante = comprovantes.getJSONObject(0);
        assertEquals("1234567890123", comprovante.getString("numeroTicket"));
        assertEquals(16.0, comprovante.getDouble("valorPago"), 0.001);
        assertEquals(Parking.CLIENTE, comprovante.getString("codigoCliente"));
        assertEquals("52998224725", comprovante.getString("documento"));
        // The transaction id passed to the confirmation screen as identificacao_integracao must be
        // the one stored in the receipt.
        assertEquals(((Intent) confirmacao[1]).getStringExtra("identificacao_integracao"), comprovante.getString("idTransacao"));
    }
}
