/*
 * Covers the mall screen and what it leads to: its name and phone, the services list, and the
 * contact form with its checks on the phone and on the server. openMall reaches the mall screen
 * through the menu and waits for the name view before handing it back. The services and contact
 * tests then press buttons on that screen and pick up the next activity with driver.follow.
 * Assertions read the server's request log to tell whether a call was made, and its data store to
 * see what the contact endpoint kept.
 */
package stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.ralratro.mobitsplaza.ContatoActivity;
import br.com.ralratro.mobitsplaza.ListarServicosDoShoppingActivity;
import br.com.ralratro.mobitsplaza.ShoppingActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/** The mall's data, its services and the contact form. */
@RunWith(RobolectricTestRunner.class)
public class MallInfoTest {

    /**
     * The cast is unchecked, so the id must name a TextView or a subclass such as a Button or
     * EditText; an id absent from the screen fails with a NullPointerException.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * findViewById gives null until the name view exists, so the wait allows up to 10 seconds for
     * the screen's content to be filled in.
     */
    static ShoppingActivity openMall(AppDriver driver) throws Exception {
        Activity screen = Mall.fromMenu(driver, R.id.menu_shopping);
        assertTrue("opened " + screen, screen instanceof ShoppingActivity);
        assertTrue(AppDriver.waitFor(() -> screen.findViewById(R.id.shopping_frag_nome) != null, 10_000));
        return (ShoppingActivity) screen;
    }

    @Test
    public void theMallShowsItsDataAndLeadsToItsServices() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        ShoppingActivity shopping = openMall(driver);
        assertTrue(server.log.contains("GET /api/v1/conf/shopping/"));
        assertEquals("Shopping Metrô Itaquera", text(shopping, R.id.shopping_frag_nome));
        assertEquals("(11) 2045-0000", text(shopping, R.id.shopping_frag_bt_telefone));
        // The phone button holds the number both as its text and as its tag, and both are checked
        // to be the same string.
        assertEquals("(11) 2045-0000", shopping.findViewById(R.id.shopping_frag_bt_telefone).getTag());
        AppDriver.picture(shopping, "target/screens/stores-mall.png");

        shopping.findViewById(R.id.shopping_frag_bt_servicos).performClick();
        Activity servicos = driver.follow(shopping, 5_000);
        assertTrue("opened " + servicos, servicos instanceof ListarServicosDoShoppingActivity);
        // StoreDetailTest.list gives null while the fragment or its view is missing, so this wait
        // also confirms the list fragment was attached.
        assertTrue(AppDriver.waitFor(() -> StoreDetailTest.list(servicos, R.id.shopping_servicos_frag) != null, 10_000));
        assertTrue(server.log.contains("GET /api/v1/conf/servicos.json"));
        ListView list = StoreDetailTest.list(servicos, R.id.shopping_servicos_frag);
        // the three services, each followed by its ways of contact (2 + 0 + 2)
        assertEquals(7, list.getAdapter().getCount());
        AppDriver.picture(servicos, "target/screens/stores-services.png");
    }

    @Test
    public void aContactMessageIsSentAndAnEmptyFormIsRefused() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        ShoppingActivity shopping = openMall(driver);
        shopping.findViewById(R.id.shopping_frag_bt_contato).performClick();
        Activity screen = driver.follow(shopping, 5_000);
        assertTrue("opened " + screen, screen instanceof ContatoActivity);
        ContatoActivity contato = (ContatoActivity) screen;

        // nothing filled: refused on the phone, nothing sent
        contato.findViewById(R.id.contato_bt_enviar).performClick();
        assertEquals(View.VISIBLE, contato.findViewById(R.id.contato_layout_erros).getVisibility());
        assertEquals(contato.getString(R.string.erro_contato_campos_vazios), text(contato, R.id.contato_texto_erros));

        // one field missing (the subject): refused with that field's message
        ((EditText) contato.findViewById(R.id.contato_nome)).setText("Ana Lima");
        ((EditText) contato.findViewById(R.id.contato_email)).setText("ana@example.com");
        ((EditText) contato.findViewById(R.id.contato_mensagem)).setText("O estacionamento estava ótimo.");
        contato.findViewById(R.id.contato_bt_enviar).performClick();
        assertEquals(contato.getString(R.string.assunto_em_branco_contato), text(contato, R.id.contato_texto_erros));
        // A refusal on the phone leaves no request behind, which the log confirms: no contact POST
        // yet after two refused taps.
        assertFalse(server.log.contains("POST /api/v2/contato.json"));

        // all filled: sent and kept by the mall; subject and message cleared for the next one
        ((EditText) contato.findViewById(R.id.contato_assunto)).setText("Elogio");
        contato.findViewById(R.id.contato_bt_enviar).performClick();
        // Waits for both the request in the log and the progress dialog to close, so the server's
        // data and the cleared form are read only after the reply has been handled.
        assertTrue(AppDriver.waitFor(() -> server.log.contains("POST /api/v2/contato.json") && !contato.progressDialog.isShowing(), 10_000));
        // Exactly one stored message is expected, because the two earlier refused attempts sent
        // nothing.
        JSONArray recebidas = server.data.getJSONArray("contato_mensagens");
        assertEquals(1, recebidas.length());
        JSONObject mensagem = recebidas.getJSONObject(0);
        assertEquals("Ana Lima", mensagem.getString("nome"));
        assertEquals("Elogio", mensagem.getString("assunto"));
        assertEquals("O estacionamento estava ótimo.", mensagem.getString("mensagem"));
        assertEquals("", text(contato, R.id.contato_assunto));
        // The error panel shown by the earlier refusals is hidden again after a successful send.
        assertEquals(View.GONE, contato.findViewById(R.id.contato_layout_erros).getVisibility());
    }

    /**
     * The contact screen is started directly, so Mall.device() is called by hand. The e-mail has
     * no "@", yet the error is awaited with a timeout, since here it comes back from the server
     * rather than from the phone's own check.
     */
    @Test
    public void theServerRefusesAMessageWithoutAWayBackAndTheAppShowsWhy() throws Exception {
        MallServer server = Servers.fresh();
        Mall.device();
        AppDriver driver = new AppDriver();
        ContatoActivity contato = (ContatoActivity) driver.start(new android.content.Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), ContatoActivity.class));
        ((EditText) contato.findViewById(R.id.contato_nome)).setText("Ana Lima");
        // an e-mail the mall cannot answer to
        ((EditText) contato.findViewById(R.id.contato_email)).setText("ana.example.com");
        ((EditText) contato.findViewById(R.id.contato_assunto)).setText("Dúvida");
        ((EditText) contato.findViewById(R.id.contato_mensagem)).setText("Qual o horário do cinema?");
        contato.findViewById(R.id.contato_bt_enviar).performClick();
        assertTrue(AppDriver.waitFor(() -> contato.findViewById(R.id.contato_layout_erros).getVisibility() == View.VISIBLE, 10_000));
        assertEquals("E-mail inválido", text(contato, R.id.contato_texto_erros));
        // The refused message is not stored: the server's list stays empty.
        assertEquals(0, server.data.getJSONArray("contato_mensagens").length());
    }
}
