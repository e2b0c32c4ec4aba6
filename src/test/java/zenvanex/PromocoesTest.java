/*
 * Drives the promotions list against the replacement server. The first test opens the list signed
 * out, checks its items against the server's "ep_promos" data, refreshes through the menu and
 * opens one promotion's detail screen. The second test signs in and signs out, then checks both
 * the server's session store and what the screen shows.
 */
package zenvanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.ralratro.mobitsplaza.integradoreasypromo.R;
import br.com.ralratro.zenvanex.PromocaoActivity;
import br.com.ralratro.zenvanex.PromocoesActivity;
import br.com.ralratro.zenvanex.model.Promocao;
import br.com.ralratro.zenvanex.model.SessionManager;
import stubs.host.AppDriver;

/** The module's promotion list (PromoListTask), its refresh menu, opening a promotion, signing out. */
@RunWith(RobolectricTestRunner.class)
public class PromocoesTest extends ModuloTeste {

    @Test
    public void listsTheServersPromotionsAndOpensOne() throws Exception {
        PromocoesActivity lista = abrirLista();

        JSONArray promos = server.data.getJSONArray("ep_promos");
        assertEquals(promos.length(), lista.adapter.getItemCount());
        assertEquals(View.VISIBLE, lista.findViewById(R.id.acessarContaButton).getVisibility());
        Promocao natal = promocaoDe(lista, NATAL);
        assertEquals("Natal Premiado", natal.nome);
        assertNotNullRegulamento(natal);
        assertEquals(3, natal.alternativas.size());
        assertFalse("nobody is signed in", natal.participando);

        shadowOf(lista).clickMenuItem(R.id.action_atualizar);
        Telas.esperarResposta();
        // Opening the list already fetched the promotions once, so the menu refresh must bring the
        // count of this GET to exactly 2.
        assertEquals(2, server.log.stream().filter("GET /promos.json"::equals).count());

        PromocaoActivity detalhe = abrirPromocao(lista, NATAL);
        assertEquals(NATAL, detalhe.promocao.id);
        assertEquals("Natal Premiado", Telas.texto(detalhe, R.id.tituloTextView));
        assertEquals(View.VISIBLE, detalhe.findViewById(R.id.partiparButton).getVisibility());
        assertEquals(View.VISIBLE, detalhe.findViewById(R.id.regulamentoLayout).getVisibility());
    }

    @Test
    public void signingOutEndsTheSessionOnTheServerAndInTheApp() throws Exception {
        PromocoesActivity lista = entrar(CPF_MARIA);
        assertTrue("the list shows the participation", promocaoDe(lista, NATAL).participando);
        // The cookie is read before signing out because it names the server-side session that must
        // then be gone.
        String cookie = SessionManager.getInstance(lista).getCookie();

        Telas.clicar(lista, R.id.sairButton);
        // Waiting for the token to clear first keeps the progress-dialog wait from passing before
        // any request has started.
        assertTrue(AppDriver.waitFor(() -> SessionManager.getInstance(lista).getToken() == null, Telas.ESPERA));
        Telas.esperarResposta();

        assertTrue(server.log.contains("POST /easy_promo/clientes/sign_out.json"));
        assertEquals(View.VISIBLE, lista.findViewById(R.id.acessarContaButton).getVisibility());
        assertEquals(View.GONE, lista.findViewById(R.id.acoesAutenticadoLayout).getVisibility());
        // The regex keeps the hex digits after the last '=' that has them, so "s=3f9a" gives the
        // key "3f9a" in "ep_sessoes".
        assertFalse(server.data.getJSONObject("ep_sessoes").has(cookie.replaceAll(".*=([0-9a-f]+).*", "$1")));
        assertFalse(promocaoDe(lista, NATAL).participando);
    }

    /**
     * Fails with the actual link as its message unless the rules link ends with promotion 501's
     * rules path. It also expects no questionnaire.
     */
    private static void assertNotNullRegulamento(Promocao p) {
        assertTrue(p.regulamento, p.regulamento != null && p.regulamento.endsWith("/docs/promos/501/regulamento.html"));
        assertNull(p.questionario);
    }
}
