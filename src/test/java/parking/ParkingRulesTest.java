/*
 * Drives the app's parking flows under Robolectric against the stub mall server. Before each test,
 * setUp calls Parking.fresh to get a new server with account 1 signed in and the framework
 * singletons cleared, then starts EstacionamentoActivity as the host. Each test starts the
 * framework's Nepos or Linkc path, types a ticket, and checks the screens, dialogs and snackbars
 * that follow, plus the server's request log. The lock test opens the parking screen from the
 * bottom bar three times and changes the server's blocked list between starts, because the first
 * start stores the lock answer and the second start reads it. The expiry test waits out, with a
 * real sleep, a ticket amount that holds for no time.
 */
package parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.parking.ui.ConsultaHolder;
import app.parking.ui.ConsultaTicketNeposFragment;
import br.com.ralratro.frameworkestacionamento.EstacionamentoNeposActivity;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;
import br.com.ralratro.frameworkestacionamento.modelo.EstacionamentoPrefs;
import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.ParkingTicketPaymentActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.App;

/** The parking entry and the rules the jobs rest on: garage lock (from the bottom bar, WPS), unknown and expired tickets. */
@RunWith(RobolectricTestRunner.class)
public class ParkingRulesTest {

    /**
     * The server is created anew in setUp. Tests change its data to shape the partners' answers,
     * and read its log to see which requests went out.
     */
    private MallServer server;
    private AppDriver driver;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // This must run before the host starts, so the host is created with the framework
        // singleton already cleared and account 1 already stored as signed in.
        server = Parking.fresh();
        driver = new AppDriver();
        // The host is both the context passed to the framework and the screen whose container
        // receives the lookup fragment.
        host = driver.start(new Intent(RuntimeEnvironment.getApplication(), EstacionamentoActivity.class));
    }

    /**
     * The check runs while holding the log's own monitor. contains compares whole entries, so the
     * argument must be the exact method-and-path text.
     */
    private boolean logged(String request) {
        synchronized (server.log) {
            return server.log.contains(request);
        }
    }

    @Test
    public void entryKeepsTheGarageChecksItsLockAndShowsTheLookupInTheHostsContainer() throws Exception {
        // as the app's Integrador.abrirNepos does: the framework's lookup inside the app's own screen
        MBFrameworkEstacionamento framework = MBFrameworkEstacionamento.getInstance(host);
        // Puts the lookup as a fragment inside the host's container instead of its own activity.
        // Errors the framework reports go to Parking.erros, which must still be empty at the end.
        framework.iniciarNeposFragmentComGaragem(Parking.garagemNepos("1001"), Parking.CLIENTE, Parking.erros::add,
                ((FragmentActivity) host).getSupportFragmentManager(), R.id.estacionamento_container);
        // Runs the main looper so the fragment transaction commits before findFragmentById looks
        // for it.
        Parking.idle();

        assertEquals(MBFrameworkEstacionamento.NEPOS, EstacionamentoPrefs.getEstacionamentoAtivado(host));
        assertEquals(Parking.CLIENTE, framework.getCodigoCliente());
        assertEquals("1001", framework.getMBGaragemNepos().getIdEstacionamento());
        // The lock check is not done by the time the call returns, so the test polls the log for
        // up to five seconds.
        assertTrue(AppDriver.waitFor(() -> logged("GET /parkmonit/api/v1/garagens/1001/bloqueio"), 5_000));
        Fragment consulta = ((FragmentActivity) host).getSupportFragmentManager().findFragmentById(R.id.estacionamento_container);
        assertTrue("added " + consulta, consulta instanceof ConsultaTicketNeposFragment);

        ((android.widget.TextView) consulta.requireView().findViewById(R.id.estacionamento_numero_ticket)).setText("1234567890123");
        consulta.requireView().findViewById(R.id.estacionamento_consultar_ticket).performClick();
        // Tapping lookup inside the fragment makes the host start the payment screen; follow
        // starts that pending intent and returns the new activity.
        Activity pagar = driver.follow(host, 10_000);
        assertTrue("opened " + pagar, pagar instanceof PagarTicketNeposActivity);
        assertTrue(Parking.erros.isEmpty());
    }

    @Test
    public void blockedGarageStaysClosedAndTellsTheUser() throws Exception {
        // the mall's WPS garage (its settings: id 101, tracking id trk-garagem-101), blocked at Parkmonit
        App.pagamento(R.integer.pagamento_wps);
        // Garage 101 is the garage the mall settings give the app. Listing it here makes the stub
        // answer its lock check with 403.
        server.data.put("parkmonit_garagens_bloqueadas", new JSONArray().put("101"));

        // first start: the lock is not known yet, the lookup shows and the answer 403 is kept
        FragmentActivity tela = (FragmentActivity) App.barra(driver, App.home(driver), R.id.menu_estacionamento);
        // On this first start no lock is stored yet, so the lookup holder is added even though the
        // garage is blocked.
        assertTrue(tela.getSupportFragmentManager().findFragmentById(R.id.estacionamento_container) instanceof ConsultaHolder);
        // The 403 is kept as a boolean under the garage's tracking id in the lock preference file.
        // The second start reads that value, so the test waits for the write.
        assertTrue(AppDriver.waitFor(() -> tela.getSharedPreferences(tela.getString(R.string.shared_pref_bloqueio_gragem), Context.MODE_PRIVATE)
                .getBoolean("trk-garagem-101", false), 5_000));
        Parking.dialogMessage(5_000);   // the first screen's plate question (no plate stored), left unanswered
        // Dismissed so the next dialogMessage does not return this older dialog as the latest one
        // still showing.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

        // next start: no lookup, the framework's message instead; its OK closes the parking screen
        FragmentActivity tela2 = (FragmentActivity) App.barra(driver, App.home(driver), R.id.menu_estacionamento);
        String mensagem = Parking.dialogMessage(5_000);
        assertTrue(mensagem, mensagem.contains("Garagem Bloqueada"));
        // With the lock already known, no lookup fragment is added at all; the container stays
        // empty.
        assertNull(tela2.getSupportFragmentManager().findFragmentById(R.id.estacionamento_container));
        Parking.confirm(1_000);
        // The alert's OK calls finish, which only marks the activity as finishing; it is not
        // destroyed yet.
        assertTrue(tela2.isFinishing());

        // released on Parkmonit: the lookup shows once the check answers
        server.data.put("parkmonit_garagens_bloqueadas", new JSONArray());
        // The stored lock is still true at this point. The lookup only appears after the new check
        // answers unblocked, hence the wait below.
        FragmentActivity tela3 = (FragmentActivity) App.barra(driver, App.home(driver), R.id.menu_estacionamento);
        assertTrue(AppDriver.waitFor(() -> tela3.getSupportFragmentManager().findFragmentById(R.id.estacionamento_container) instanceof ConsultaHolder, 5_000));
    }

    @Test
    public void unknownTicketShowsItsMessage() throws Exception {
        // Linkc opens its own activity, not a fragment, so follow picks it up from the host.
        MBFrameworkEstacionamento.getInstance(host).iniciarLinkcComGaragem(Parking.garagemLinkc("77"), Parking.CLIENTE, Parking.erros::add);
        Activity linkc = driver.follow(host, 5_000);
        Parking.type(linkc, R.id.estacionamento_numero_ticket, "99999999");
        Parking.click(linkc, R.id.estacionamento_consultar_ticket);
        // For an unknown ticket the Linkc screen shows its own string resource, not the text the
        // partner sent.
        assertEquals(linkc.getString(R.string.mb_erro_conexao_ticket_nao_encontrado), Parking.dialogMessage(10_000));
        // No payment screen was queued for the unknown ticket.
        assertNull(shadowOf(linkc).getNextStartedActivity());
        assertTrue(logged("GET /linkc/permanencias"));

        // the mall's own screen (Nepos) shows the partner's text
        Parking.type(host, R.id.estacionamento_nepos_numero_ticket, "4242");
        // The host's Nepos field shows the partner's message as sent, in a snackbar rather than a
        // dialog.
        Parking.click(host, R.id.estacionamento_nepos_consultar_ticket);
        assertEquals("Ticket não encontrado. Confira o número digitado.", Parking.snackbar(host, 10_000));
    }

    @Test
    public void expiredTicketIsQueriedAgainInsteadOfPaid() throws Exception {
        // a card already registered for the garage
        server.data.put("nepos_cartoes", new JSONObject());
        // A stored card on the server and, below, matching tokenization prefs. The prefs file name
        // joins a fixed prefix, the client id and the garage id, so it must match Parking.CLIENTE
        // and garage 1001 used later.
        server.data.getJSONObject("nepos_cartoes").put("npc_salvo", new JSONObject().put("mascarado", "XXXX-XXXX-XXXX-4444")
                .put("bandeira", "MASTERCARD").put("idEstacionamento", "1001"));
        host.getSharedPreferences("CARTAONEPOS" + Parking.CLIENTE + "1001", Context.MODE_PRIVATE).edit()
                .putString("CARTAOTOKENIZATIONID", "tkz-1").putString("CARTAOTOKEN", "npc_salvo")
                .putString("CARTAOMASCARADO", "XXXX-XXXX-XXXX-4444").putString("BANDEIRACARTAO", "MASTERCARD").commit();

        MBFrameworkEstacionamento.getInstance(host).iniciarNeposComGaragem(Parking.garagemNepos("1001"), Parking.CLIENTE, Parking.erros::add);
        Activity nepos = driver.follow(host, 5_000);
        assertTrue(nepos instanceof EstacionamentoNeposActivity);
        // this ticket's amount holds for no time at all
        Parking.type(nepos, R.id.estacionamento_numero_ticket, "9990001112223");
        Parking.click(nepos, R.id.estacionamento_consultar_ticket);
        Activity pagar = driver.follow(nepos, 10_000);
        assertTrue("opened " + pagar, pagar instanceof PagarTicketNeposActivity);
        // A real sleep so the amount's time has passed before paying; idling the looper does not
        // move real time forward.
        Thread.sleep(1_100);
        Parking.click(pagar, R.id.pagamento_botao_pagar);
        // The framework refuses to pay on the device and asks for a new lookup. The next line
        // checks that no payment request reached the server.
        assertEquals(pagar.getString(R.string.mb_erro_ticket_expirado), Parking.dialogMessage(5_000));
        assertFalse(logged("POST /nepos/Pagamento/v1/SolicitarPagamento"));

        // the mall's screen: Nepos refuses a payment of an amount whose time ran out
        Parking.type(host, R.id.estacionamento_nepos_numero_ticket, "9990001112223");
        Parking.click(host, R.id.estacionamento_nepos_consultar_ticket);
        Activity pagar2 = driver.follow(host, 10_000);
        // The host's own path opens the app's payment screen, where the card is typed in rather
        // than taken from storage.
        assertTrue("opened " + pagar2, pagar2 instanceof ParkingTicketPaymentActivity);
        Parking.type(pagar2, R.id.pagamento_numero_cartao, "4111111111111111");
        Parking.type(pagar2, R.id.pagamento_validade_cartao, "12/30");
        Parking.type(pagar2, R.id.pagamento_codigo_cartao, "123");
        Thread.sleep(1_100);
        Parking.click(pagar2, R.id.pagamento_botao_pagar);
        // Here the refusal comes back from the server and is shown as a snackbar.
        assertEquals("O tempo para pagar este ticket expirou. Consulte o ticket novamente.", Parking.snackbar(pagar2, 10_000));
        // The has() guard keeps getJSONArray from throwing when no transaction was ever recorded.
        assertFalse(server.data.has("nepos_transacoes") && server.data.getJSONArray("nepos_transacoes").length() > 0);
    }
}
