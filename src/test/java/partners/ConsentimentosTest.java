/*
 * Drives the partner data-sharing consent flows end to end on a fresh stub server. A consent
 * screen opens before a partner's page. Its authorize button stays disabled until the terms box is
 * ticked, and accepting writes the acceptance time onto the account's identity object on the
 * server before the page opens inside the app. My account's partners list then shows that consent
 * dated today and revokes it through a confirm dialog; the tests check the row text, the revoke
 * request in the log and the server's stored time. Two failure cases follow: a consent already
 * revoked elsewhere, and a session the server closed, which clears the stored account cookie.
 */
package partners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.model.Loja;
import app.session.AccountStorage;
import br.com.ralratro.mobitsplaza.ExibirSiteActivity;
import br.com.ralratro.mobitsplaza.ListarLojasAlimentacaoActivity;
import br.com.ralratro.mobitsplaza.LojaActivity;
import br.com.ralratro.mobitsplaza.MinhaContaActivity;
import br.com.ralratro.mobitsplaza.ParceirosActivity;
import br.com.ralratro.mobitsplaza.ancar.DestaquesActivity;
import br.com.ralratro.mobitsplaza.ancar.IntervencaoFoodstopActivity;
import br.com.ralratro.mobitsplaza.ancar.IntervencaoTagmeActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/**
 * Partner data-sharing consents: given before a partner opens (Tagme's table booking at a store,
 * Foodstop's ordering from home's tile; Scardlet's tile takes the same path),
 * listed under My account's partners, and revoked there; a second revocation (208) and a revocation
 * on an ended session (-401).
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentimentosTest {

    /**
     * The server is built anew for each test. Accounts and identity objects are edited on it
     * directly, and its log is polled to time the checks.
     */
    private MallServer server;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        // a new process: Robolectric keeps static state between tests, the app's database included
        java.lang.reflect.Field instance = app.database.DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The helper a previous test left behind is closed before the field is cleared, so its
        // open database is released rather than just dropped.
        if (instance.get(null) != null) ((app.database.DatabaseHelper) instance.get(null)).close();
        instance.set(null, null);
        // The fresh server has no session open; each test signs account 1 in itself where it needs
        // to.
        server = Servers.fresh();
        driver = new AppDriver();
    }

    /** Signed in, home, the menu's account button, then My account's partners. */
    private ParceirosActivity parceiros() throws Exception {
        testing.App.Aberta conta = testing.App.conta(driver, Telas.home(driver));
        assertTrue("opened " + conta.tela, conta.tela instanceof MinhaContaActivity);
        // The account screen asks the server for the account. Waiting for that request keeps the
        // partners tap from landing before the data has loaded; the wait's result is not asserted.
        AppDriver.waitFor(() -> server.log.contains("GET /conta/me.json"), Telas.ESPERA);
        Telas.click(conta.tela, R.id.minha_conta_parceiros);
        Activity tela = driver.follow(conta.tela, 5_000);
        assertTrue("opened " + tela, tela instanceof ParceirosActivity);
        return (ParceirosActivity) tela;
    }

    private static String hoje() {
        // Today's date in the day/month/year form the row strings use for consents given or
        // revoked during the test.
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    private static String texto(View linha, int id) {
        return ((TextView) linha.findViewById(id)).getText().toString();
    }

    /** Taps the row's "revoke" and confirms. */
    private static void revogar(ParceirosActivity tela, View linha) {
        linha.findViewById(R.id.parceiro_revogar).performClick();
        Telas.idle();
        Dialog confirmar = Telas.alerta();
        // The confirm text is a resource with the partner name filled in. Every caller uses the
        // same partner, so the name is fixed here.
        assertEquals(tela.getString(R.string.parceiro_alerta_revogacao, "Tagme"), Telas.mensagem(confirmar));
        Telas.ok(confirmar);
    }

    /** Account 1 accepted Tagme's terms on another day. */
    private void tagmeAceito() throws Exception {
        // Writes the acceptance straight onto the server's account, so the list has a row without
        // going through the consent screen. The stored time is not today.
        server.accounts().getJSONObject("1").put("identidade_tagme", new JSONObject().put("termo_aceito_em", "2026-11-02T10:00:00-03:00"));
    }

    @Test
    public void aTableBookingAsksForTagmesConsentWhichIsThenListedAndRevoked() throws Exception {
        // Signed in before home, so the booking goes straight to the consent screen with no
        // account chooser.
        Telas.conectado(server, "1");
        Activity lista = testing.App.barra(driver, Telas.home(driver), R.id.menu_alimentacao);
        assertTrue("opened " + lista, lista instanceof ListarLojasAlimentacaoActivity);
        // A one-slot array lets the polling lambda hand the found list out, since a lambda can
        // only capture effectively final locals.
        ListView[] lojas = new ListView[1];
        // The store list sits in a fragment that fills its adapter after loading. The poll waits
        // until the fragment's view, the list and at least one item all exist.
        assertTrue(AppDriver.waitFor(() -> {
            Fragment f = ((FragmentActivity) lista).getSupportFragmentManager().findFragmentById(R.id.lojas_lista_frag);
            lojas[0] = f == null || f.getView() == null ? null : f.getView().findViewById(android.R.id.list);
            return lojas[0] != null && lojas[0].getAdapter() != null && lojas[0].getAdapter().getCount() > 0;
        }, 10_000));
        // The store is clicked by name. If no item matches, nothing is clicked and the
        // LojaActivity check below fails.
        for (int i = 0; i < lojas[0].getAdapter().getCount(); i++) {
            Object item = lojas[0].getAdapter().getItem(i);
            if (item instanceof Loja && ((Loja) item).nome.equals("Cantina da Praça")) {
                lojas[0].performItemClick(lojas[0].getAdapter().getView(i, null, lojas[0]), i, i);
            }
        }
        Activity loja = driver.follow(lista, 5_000);
        assertTrue("opened " + loja, loja instanceof LojaActivity);
        // The booking button is polled for because it shows only once the store has loaded.
        assertTrue(AppDriver.waitFor(() -> loja.findViewById(R.id.bt_reserva_mesa) != null && loja.findViewById(R.id.bt_reserva_mesa).isShown(), 10_000));

        // the booking first asks for the consent: Tagme's screen, its terms ticked, "Autorizar"
        Telas.click(loja, R.id.bt_reserva_mesa);
        testing.App.Aberta tagme = testing.App.seguir(driver, loja);
        assertTrue("opened " + tagme.tela, tagme.tela instanceof IntervencaoTagmeActivity);
        assertEquals("A reserva de mesa é oferecida pelo parceiro Tagme", ((TextView) tagme.tela.findViewById(R.id.instrucao_intervencao_titulo)).getText().toString());
        // Disabled until the terms box is ticked; the next click enables it.
        assertFalse(tagme.tela.findViewById(R.id.intervencao_autorizar).isEnabled());
        Telas.click(tagme.tela, R.id.intervencao_termo_check);
        Telas.click(tagme.tela, R.id.intervencao_autorizar);
        assertTrue(tagme.tela.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tagme.tela).getResultCode());
        tagme.devolver();

        // the server keeps the consent and answers the store's booking page, opened in the app
        Intent[] site = new Intent[1];
        // Polls the store's started activities until one is the in-app site screen. The server log
        // is the failure message, to show which requests went out.
        assertTrue(server.log.toString(), AppDriver.waitFor(() -> (site[0] = shadowOf(loja).getNextStartedActivity()) != null
                && site[0].getComponent().getClassName().equals(ExibirSiteActivity.class.getName()), Telas.ESPERA));
        // The page address carries the account id as its client parameter.
        assertEquals("https://reservas.tagme.example/restaurantes/tagme-31?cliente=1", site[0].getStringExtra("url"));
        assertFalse(server.accounts().getJSONObject("1").getJSONObject("identidade_tagme").isNull("termo_aceito_em"));

        // My account's partners: Tagme, authorized today
        ParceirosActivity parceiros = parceiros();
        // Only one partner holds a consent, so the list has exactly one row.
        assertEquals(1, parceiros.parceirosList.getChildCount());
        View linha = parceiros.parceirosList.getChildAt(0);
        assertEquals("Tagme", texto(linha, R.id.parceiro_titulo));
        assertEquals(parceiros.getString(R.string.parceiro_autorizado_em, hoje()), texto(linha, R.id.parceiro_autorizacao));
        // Saves an image of the list under target/screens.
        AppDriver.picture(parceiros, "target/screens/partners-list.png");

        // revoked: the row says so and has no "revoke" any more
        revogar(parceiros, linha);
        // The row is rebuilt after the server answers, so the test polls until the single row
        // shows the revoked text with today's date.
        assertTrue(server.log.toString(), AppDriver.waitFor(() -> parceiros.parceirosList.getChildCount() == 1
                && texto(parceiros.parceirosList.getChildAt(0), R.id.parceiro_autorizacao).equals(parceiros.getString(R.string.parceiro_revogado_em, hoje())), Telas.ESPERA));
        // After revocation the row's revoke button is hidden.
        assertFalse(parceiros.parceirosList.getChildAt(0).findViewById(R.id.parceiro_revogar).isShown());
        assertTrue(server.log.contains("POST /api/v2/integracao/redirecionamento/tagme/revogar.json"));
        assertFalse(server.accounts().getJSONObject("1").getJSONObject("identidade_tagme").isNull("termo_revogado_em"));
    }

    /** The site the screen opened in the app (screens started before it, for a result, are skipped). */
    private static Intent site(Activity tela) {
        Intent[] site = new Intent[1];
        AppDriver.waitFor(() -> (site[0] = shadowOf(tela).getNextStartedActivity()) != null
                && site[0].getComponent().getClassName().equals(ExibirSiteActivity.class.getName()), Telas.ESPERA);
        return site[0];
    }

    @Test
    public void homesFoodstopTileAsksForTheConsentOnceThenOpensTheOrderingPage() throws Exception {
        // No one is signed in here, so the consent screen first opens the account chooser.
        DestaquesActivity home = Telas.home(driver);

        Telas.click(home, R.id.destaque_tile_foodstop);
        testing.App.Aberta foodstop = testing.App.seguir(driver, home);
        assertTrue("opened " + foodstop.tela, foodstop.tela instanceof IntervencaoFoodstopActivity);
        assertEquals("O pedido pelo celular é oferecido pelo parceiro Foodstop", ((TextView) foodstop.tela.findViewById(R.id.instrucao_intervencao_titulo)).getText().toString());
        // signed out: the account chooser comes first, on Foodstop's panel; the user signs in there
        testing.App.Aberta escolha = testing.App.seguir(driver, foodstop.tela);
        // The chooser shows the partner's own panel, not the phone sign-up panel.
        assertTrue(escolha.tela.findViewById(R.id.cadastrar_conta_relative_foodstop).isShown());
        assertFalse(escolha.tela.findViewById(R.id.cadastrar_conta_relative_telefone).isShown());
        // Account 1 is signed in through the stub, then the chooser is closed with RESULT_OK as if
        // the user had signed in there.
        Telas.conectado(server, "1");
        escolha.tela.setResult(Activity.RESULT_OK);
        escolha.devolver();
        // An OK from the chooser keeps the consent screen open so the terms can be accepted.
        assertFalse(foodstop.tela.isFinishing());
        Telas.click(foodstop.tela, R.id.intervencao_termo_check);
        Telas.click(foodstop.tela, R.id.intervencao_autorizar);
        assertEquals(Activity.RESULT_OK, shadowOf(foodstop.tela).getResultCode());
        foodstop.devolver();

        Intent site = site(home);
        assertNotNull(server.log.toString(), site);
        assertEquals("https://pedidos.foodstop.example/shopping-metro-itaquera?cliente=1", site.getStringExtra("url"));
        // This consent is kept on the account under the identidade_onyo_web key.
        assertFalse(server.accounts().getJSONObject("1").getJSONObject("identidade_onyo_web").isNull("termo_aceito_em"));

        // the consent is in force: the tile opens the page straight away
        shadowOf(home).clearNextStartedActivities();
        Telas.click(home, R.id.destaque_tile_foodstop);
        Intent[] seguinte = new Intent[1];
        assertTrue(AppDriver.waitFor(() -> (seguinte[0] = shadowOf(home).getNextStartedActivity()) != null, Telas.ESPERA));
        // The second tap opens the site screen directly; no consent screen comes in between.
        assertEquals(ExibirSiteActivity.class.getName(), seguinte[0].getComponent().getClassName());
    }

    @Test
    public void revokingAConsentAlreadyRevokedSaysSoAndListsItRevoked() throws Exception {
        tagmeAceito();
        Telas.conectado(server, "1");
        ParceirosActivity parceiros = parceiros();
        // The only row is the one tagmeAceito made possible. Its revoke button is visible because
        // the consent is still in force.
        View linha = parceiros.parceirosList.getChildAt(0);
        assertTrue(linha.findViewById(R.id.parceiro_revogar).isShown());
        // meanwhile revoked from another phone of the same account
        server.accounts().getJSONObject("1").getJSONObject("identidade_tagme").put("termo_revogado_em", "2026-12-01T09:00:00-03:00");

        // Goes through the same confirm dialog, but the server now finds the consent already
        // revoked; the class description gives its answer as 208.
        revogar(parceiros, linha);
        Dialog aviso = Telas.alerta();
        // The app answers with its already-revoked message instead of treating the call as an
        // error.
        assertEquals(parceiros.getString(R.string.erro_ja_revogado), Telas.mensagem(aviso));
        Telas.ok(aviso);
        // After OK, the row shows the revocation date the server holds, not today's date.
        assertEquals(parceiros.getString(R.string.parceiro_revogado_em, "01/12/2026"), texto(parceiros.parceirosList.getChildAt(0), R.id.parceiro_autorizacao));
    }

    @Test
    public void aRevocationOnASessionTheServerEndedSignsTheAccountOut() throws Exception {
        tagmeAceito();
        // conectado returns the session, kept so the test can end it on the server later.
        String sessao = Telas.conectado(server, "1");
        ParceirosActivity parceiros = parceiros();
        // The session is ended after the list has loaded, so only the revoke call meets the closed
        // session.
        server.closeSession(sessao);

        revogar(parceiros, parceiros.parceirosList.getChildAt(0));
        Dialog aviso = Telas.alerta();
        assertNotNull(aviso);
        Telas.ok(aviso);
        // The app signed the account out by setting the stored cookie to an empty string.
        assertEquals("", AccountStorage.getAccountCookie(parceiros));
        // The revocation time stays unset on the server because the call was refused.
        assertTrue(server.accounts().getJSONObject("1").getJSONObject("identidade_tagme").isNull("termo_revogado_em"));
    }
}
