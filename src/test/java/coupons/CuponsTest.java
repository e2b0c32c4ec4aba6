/*
 * Drives the coupon screens against a fresh mall server. lista opens the coupon list and waits for
 * the three coupons of the fresh data. abrir lays out the RecyclerView, taps a row and follows to
 * VerCupomActivity. The tests then issue coupons signed in or signed out and check the server's
 * stock, points and issued coupons, plus the "my coupons" list. The tests index rows 0 to 2, so
 * the helpers depend on the fresh data's order and count.
 */
package coupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.model.Coupon;
import app.session.CouponGroup;
import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.CupomActivity;
import br.com.ralratro.mobitsplaza.ListarCuponsActivity;
import br.com.ralratro.mobitsplaza.ListarMeusCuponsActivity;
import br.com.ralratro.mobitsplaza.VerCupomActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/** Coupons: the list, a coupon, issuing it (stock and points), the refused and signed-out paths, my coupons. */
@RunWith(RobolectricTestRunner.class)
public class CuponsTest {

    /**
     * ESPERA is the wait limit, in milliseconds, passed to every waitFor and follow.
     */
    static final long ESPERA = 15_000;

    /** The device signed in as the account: the session cookie and the client as the app keeps them. */
    static void entrar(MallServer server, String id) throws Exception {
        // This only delegates, so both coupon and loyalty tests sign in the same way.
        testing.App.entrar(server, id);
    }

    static ListarCuponsActivity lista(AppDriver driver) throws Exception {
        // The device is prepared before the list starts.
        AppDriver.prepareDevice();
        ListarCuponsActivity tela = (ListarCuponsActivity) driver.start(
                new Intent(RuntimeEnvironment.getApplication(), ListarCuponsActivity.class));
        // The list counts as loaded only when all three fresh coupons are there and the
        // RecyclerView has an adapter. Without the adapter, abrir would find no rows.
        assertTrue(AppDriver.waitFor(() -> tela.cupons.size() == 3 && tela.lista.getAdapter() != null, ESPERA));
        return tela;
    }

    /** Taps the list's coupon at the position and opens the coupon screen it starts. */
    static VerCupomActivity abrir(AppDriver driver, ListarCuponsActivity tela, int posicao) throws Exception {
        RecyclerView lista = tela.lista;
        // A RecyclerView binds rows only after a measure and layout pass. A 1080×1920 exact pass
        // binds the top rows, so findViewHolderForAdapterPosition can return them.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder celula = lista.findViewHolderForAdapterPosition(posicao);
        // A position outside the laid-out area has no view holder and fails here.
        assertNotNull(celula);
        clicar(celula.itemView);
        // driver.follow starts whatever the list started after the tap and waits up to ESPERA for
        // it.
        Activity aberta = driver.follow(tela, ESPERA);
        assertTrue("opened " + aberta, aberta instanceof VerCupomActivity);
        VerCupomActivity cupom = (VerCupomActivity) aberta;
        assertTrue(AppDriver.waitFor(() -> cupom.findViewById(R.id.resgatar_cupom) != null, ESPERA));
        return cupom;
    }

    /** Clicks the view, or the first clickable view inside it. */
    static void clicar(View v) {
        // The view's own click listener wins. Otherwise the search goes into the first child that
        // has a listener or is a group, and only that child is tried.
        if (v.hasOnClickListeners()) {
            v.performClick();
            return;
        }
        // A leaf view with no listener is not a ViewGroup, so this cast throws and fails the test.
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (c.hasOnClickListeners() || c instanceof ViewGroup) {
                clicar(c);
                return;
            }
        }
    }

    static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** Whether some text on the screen shows the message. */
    static boolean mostra(View v, String mensagem) {
        // Matching uses contains, so a message that is part of a longer text still counts.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(mensagem)) return true;
        if (v instanceof ViewGroup) {
            // The search goes depth-first through the whole view tree.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (mostra(((ViewGroup) v).getChildAt(i), mensagem)) return true;
            }
        }
        return false;
    }

    static JSONObject cupom(MallServer server, int id) throws Exception {
        // Server ids are matched as strings, so the int id is converted first.
        return MallServer.findById(server.list("cupons"), String.valueOf(id));
    }

    @Test
    public void listShowsTheServersCouponsAndOpensOne() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        ListarCuponsActivity tela = lista(driver);
        // The expected values come from the fresh data: the first coupon's name, one highlight and
        // the third coupon sold out.
        assertEquals("10% no café", tela.cupons.get(0).nome);
        assertEquals(1, tela.destaques.size());
        assertTrue(tela.cupons.get(2).esgotado);

        VerCupomActivity cupom = abrir(driver, tela, 0);
        assertEquals("10% de desconto em qualquer café", texto(cupom, R.id.titulo_cupom));
        assertEquals(View.VISIBLE, cupom.findViewById(R.id.resgatar_cupom).getVisibility());
        // the screen's view pixel is counted
        JSONObject visto = cupom(server, 1);
        // The view pixel is requested after the screen opens, so the server's view count is polled
        // until it reaches 1.
        assertTrue(AppDriver.waitFor(() -> visto.optInt("visualizacoes") == 1, ESPERA));
    }

    @Test
    public void issuingSpendsPointsAndStock() throws Exception {
        MallServer server = Servers.fresh();
        entrar(server, "1");
        AppDriver driver = new AppDriver();
        // Row 1 is the coupon the checks below read as id 2. Issuing it asks for confirmation
        // first.
        VerCupomActivity cupom = abrir(driver, lista(driver), 1);
        cupom.findViewById(R.id.resgatar_cupom).performClick();
        Dialog pergunta = ShadowDialog.getLatestDialog();
        // The confirmation must be an AppCompat AlertDialog that is showing. Its positive button
        // confirms the issue.
        assertTrue(pergunta instanceof AlertDialog && pergunta.isShowing());
        ((AlertDialog) pergunta).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Activity emitido = driver.follow(cupom, ESPERA);
        assertTrue("opened " + emitido, emitido instanceof CupomActivity);
        // Stock 2 and 150 points are the values after one issue of coupon 2 for account "1".
        assertEquals(2, cupom(server, 2).getInt("estoque"));
        assertEquals(150, server.data.getJSONObject("fidelidade_pontos").getInt("1"));
        assertEquals(1, server.list("cupons_emitidos").length());
    }

    @Test
    public void aSecondIssueOfAOnePerClientCouponIsRefused() throws Exception {
        MallServer server = Servers.fresh();
        entrar(server, "1");
        AppDriver driver = new AppDriver();
        ListarCuponsActivity tela = lista(driver);
        VerCupomActivity primeira = abrir(driver, tela, 0);
        primeira.findViewById(R.id.resgatar_cupom).performClick();
        // Issuing row 0 opens CupomActivity with no confirmation step.
        assertTrue(driver.follow(primeira, ESPERA) instanceof CupomActivity);

        // The same list screen is reused, so abrir lays out the rows again and opens row 0 a
        // second time.
        VerCupomActivity segunda = abrir(driver, tela, 0);
        segunda.findViewById(R.id.resgatar_cupom).performClick();
        assertTrue(AppDriver.waitFor(() -> mostra(segunda.getWindow().getDecorView(), "Você já emitiu este cupom"), ESPERA));
        // Stock 49 and a single issued coupon show the refused second issue changed nothing on the
        // server.
        assertEquals(49, cupom(server, 1).getInt("estoque"));
        assertEquals(1, server.list("cupons_emitidos").length());
    }

    @Test
    public void notSignedInIssuingAsksForAnAccount() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        VerCupomActivity cupom = abrir(driver, lista(driver), 0);
        cupom.findViewById(R.id.resgatar_cupom).performClick();
        // The signed-out tap starts account creation during the click itself, so the intent is
        // read without waiting.
        Intent proxima = shadowOf(cupom).getNextStartedActivity();
        assertNotNull(proxima);
        assertEquals(CadastrarContaActivity.class.getName(), proxima.getComponent().getClassName());
        // The log must have no issue POST, so the signed-out tap never reached the server.
        assertFalse(server.log.contains("POST /api/v2/cupons_emitidos.json"));
    }

    @Test
    public void myCouponsListsTheIssuedOne() throws Exception {
        MallServer server = Servers.fresh();
        entrar(server, "1");
        AppDriver driver = new AppDriver();
        VerCupomActivity cupom = abrir(driver, lista(driver), 0);
        cupom.findViewById(R.id.resgatar_cupom).performClick();
        assertTrue(driver.follow(cupom, ESPERA) instanceof CupomActivity);

        ListarMeusCuponsActivity meus = (ListarMeusCuponsActivity) driver.start(
                new Intent(RuntimeEnvironment.getApplication(), ListarMeusCuponsActivity.class));
        // The adapter being set marks "my coupons" as loaded.
        assertTrue(AppDriver.waitFor(() -> meus.adapter != null, ESPERA));
        assertEquals(1, meus.grupos.size());
        // The single group must carry the status code that CouponGroup.statusCodes maps to
        // "emitido".
        assertEquals(CouponGroup.statusCodes.get("emitido"), meus.grupos.get(0).status);
        Coupon emitido = meus.grupos.get(0).coupons.get(0);
        assertEquals(1, emitido.cupom.id);
        // Only the start of the issued code is fixed, so the rest of the code is not compared.
        assertTrue(emitido.codigo.startsWith("C0001"));
        // With one issued coupon, the empty-state view must be gone.
        assertEquals(View.GONE, meus.findViewById(R.id.meus_cupons_vazio).getVisibility());
    }
}
