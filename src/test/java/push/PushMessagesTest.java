/*
 * Feeds data maps to the messaging service's onMessageReceived, as the push backend would, with
 * "tipo" choosing the target and "message_text" giving the notification text. It then reads the
 * posted notification's intent stack: home first, then a list screen, then the item with its
 * Parcelable. A "versao_obrigatoria" JSON naming a version above the app's replaces the push with
 * an update notification that opens the store URL over the splash screen. A requirement the app
 * already meets is ignored and the push itself shows; a push with no tipo opens home with its
 * text.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static push.PushTestSupport.className;
import static push.PushTestSupport.message;
import static push.PushTestSupport.notifications;
import static push.PushTestSupport.service;
import static push.PushTestSupport.stack;
import static push.PushTestSupport.text;
import static push.PushTestSupport.waitForNotification;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.Cupom;
import app.model.Evento;
import app.model.Loja;
import app.model.Promocao;
import br.com.ralratro.mobitsplaza.ExibirSiteActivity;
import br.com.ralratro.mobitsplaza.SplashActivity;
import br.com.ralratro.mobitsplaza.ancar.DestaquesActivity;
import stubs.host.AppDriver;
import testing.Servers;

/** Pushes from the mall backend become notifications that open their screen over home. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    /**
     * Kept as a class name because stack entries are compared through className.
     */
    private static final String HOME = DestaquesActivity.class.getName();

    @Test
    public void aStorePushOpensTheStoreOverTheStoreListAndHome() throws Exception {
        Servers.fresh();
        PushTestSupport.newProcess();
        // Every value is a string, as push data maps carry; "false" for loja_alimentacao selects
        // the general store list.
        service().onMessageReceived(message("tipo", "loja", "loja_id", "11", "loja_nome", "Loja Aurora",
                "loja_alimentacao", "false", "loja_area", "Piso 1", "message_text", "Novidades na Loja Aurora"));

        Notification notification = waitForNotification(1, 5_000);
        assertNotNull(notification);
        assertEquals("Novidades na Loja Aurora", text(notification));
        Intent[] stack = stack(notification);
        // Exactly three intents: home, the store list and the store.
        assertEquals(3, stack.length);
        assertEquals(HOME, className(stack[0]));
        assertEquals("br.com.ralratro.mobitsplaza.ListarLojasActivity", className(stack[1]));
        assertEquals("br.com.ralratro.mobitsplaza.ancar.LojaActivity", className(stack[2]));
        Loja loja = stack[2].getParcelableExtra("loja");
        assertEquals(11, loja.id);
        assertEquals("Piso 1", stack[2].getStringExtra("area"));
        // veioDePush marks the store screen as opened from a notification.
        assertTrue(stack[2].getBooleanExtra("veioDePush", false));
    }

    @Test
    public void aFoodStorePushGoesBackToTheFoodCourtList() throws Exception {
        Servers.fresh();
        PushTestSupport.newProcess();
        service().onMessageReceived(message("tipo", "loja", "loja_id", "12", "loja_nome", "Cantina",
                "loja_alimentacao", "true", "loja_area", "Piso 2", "message_text", "Almoço"));

        Intent[] stack = stack(waitForNotification(1, 5_000));
        // "true" for loja_alimentacao swaps the middle screen for the food court list.
        assertEquals("br.com.ralratro.mobitsplaza.ListarLojasAlimentacaoActivity", className(stack[1]));
    }

    @Test
    public void promotionEventAndCouponPushesOpenTheirItems() throws Exception {
        Servers.fresh();
        PushTestSupport.newProcess();
        // Three pushes go into one process; each later notification is found by its text, because
        // the earlier ones stay posted.
        service().onMessageReceived(message("tipo", "promo", "promo_id", "7", "promo_nome", "Liquida",
                "message_text", "Liquida de verão"));
        Intent[] promo = stack(waitForNotification("Liquida de verão", 5_000));
        assertEquals("br.com.ralratro.mobitsplaza.ListarPromocoesActivity", className(promo[1]));
        assertEquals("br.com.ralratro.mobitsplaza.PromocaoActivity", className(promo[2]));
        assertEquals(7, ((Promocao) promo[2].getParcelableExtra("promocao")).id);

        service().onMessageReceived(message("tipo", "evento", "evento_id", "9", "evento_nome", "Show",
                "message_text", "Show no sábado"));
        Intent[] evento = stack(waitForNotification("Show no sábado", 5_000));
        assertEquals("br.com.ralratro.mobitsplaza.ListarEventosActivity", className(evento[1]));
        // The event is read from the last index, so the stack length is not pinned here.
        assertEquals(9, ((Evento) evento[evento.length - 1].getParcelableExtra("evento")).id);

        service().onMessageReceived(message("tipo", "cupom", "cupom_id", "5", "cupom_funcionamento", "padrao",
                "message_text", "Cupom novo"));
        Intent[] cupom = stack(waitForNotification("Cupom novo", 5_000));
        assertEquals(HOME, className(cupom[0]));
        assertEquals("br.com.ralratro.mobitsplaza.ListarCuponsActivity", className(cupom[1]));
        assertEquals("br.com.ralratro.mobitsplaza.VerCupomActivity", className(cupom[2]));
        // The coupon stack is fully pinned: home, the coupon list, then coupon 5.
        assertEquals(5, ((Cupom) cupom[2].getParcelableExtra("cupom")).id);
    }

    @Test
    public void aSitePushOpensTheSiteInsideTheApp() throws Exception {
        Servers.fresh();
        PushTestSupport.newProcess();
        // modo "webview" makes the target the in-app site screen, placed directly over home.
        service().onMessageReceived(message("tipo", "site", "modo", "webview",
                "url", "http://127.0.0.1:18080/campanhas/natal", "message_text", "Natal no shopping"));

        Intent[] stack = stack(waitForNotification(1, 5_000));
        assertEquals(HOME, className(stack[0]));
        Intent site = stack[1];
        assertEquals(ExibirSiteActivity.class.getName(), className(site));

        // Starting the intent checks that the screen actually takes the URL from it.
        Activity screen = new AppDriver().start(site);
        assertTrue(screen instanceof ExibirSiteActivity);
        assertEquals("http://127.0.0.1:18080/campanhas/natal", ((ExibirSiteActivity) screen).url);
    }

    @Test
    public void aRequiredVersionPushShowsOnlyTheUpdate() throws Exception {
        Servers.fresh();
        PushTestSupport.newProcess();
        service().onMessageReceived(message("tipo", "loja", "loja_id", "11", "loja_nome", "Loja Aurora",
                "loja_alimentacao", "false", "loja_area", "Piso 1", "message_text", "Novidades",
                "versao_obrigatoria", "{\"versao\":\"99.0.0\",\"texto\":\"Atualize o aplicativo\",\"url\":\"https://play.google.com/store/apps/details?id=app\"}"));

        Notification notification = waitForNotification(1, 5_000);
        assertEquals("Atualize o aplicativo", text(notification));
        Intent[] stack = stack(notification);
        // The update stack starts at the splash screen instead of home.
        assertEquals(SplashActivity.class.getName(), className(stack[0]));
        assertEquals(Intent.ACTION_VIEW, stack[1].getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=app"), stack[1].getData());
        // A second notification within 500 ms would mean the store push was shown as well.
        assertFalse("the store push is not shown", AppDriver.waitFor(() -> notifications().size() > 1, 500));
    }

    @Test
    public void aVersionPushTheAppAlreadyMeetsShowsThePushItself() throws Exception {
        Servers.fresh();
        PushTestSupport.newProcess();
        // With no tipo and a 0.0.1 requirement the app already meets, only the push text shows.
        service().onMessageReceived(message("message_text", "Bom dia!",
                "versao_obrigatoria", "{\"versao\":\"0.0.1\",\"texto\":\"Atualize\",\"url\":\"https://example.com\"}"));

        assertEquals("Bom dia!", text(waitForNotification(1, 5_000)));
    }

    @Test
    public void aPlainTextPushOpensHomeWithItsText() throws Exception {
        Servers.fresh();
        PushTestSupport.newProcess();
        service().onMessageReceived(message("message_text", "Horário especial de fim de ano"));

        Notification notification = waitForNotification(1, 5_000);
        assertEquals("Horário especial de fim de ano", text(notification));
        Intent home = stack(notification)[0];
        assertEquals(HOME, className(home));
        assertEquals("Horário especial de fim de ano", home.getStringExtra("textoNotificacao"));
        // Plain text reaches home as textoNotificacao, flagged as coming from a push.
        assertTrue(home.getBooleanExtra("veioDePush", false));
    }
}
