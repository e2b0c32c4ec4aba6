/*
 * Tests joining promotion NATAL and what a joined customer then sees. Joining goes from the join
 * button to the rules screen, which is accepted, then to the question, which must be answered
 * right, and finally to a POST to participar.json. CPF_CARLA joins; CPF_JOAO is refused with 422
 * and sent to the host's profile screen with the missing fields. Two tests enter through the host:
 * one through CartaoIntentFactory with a cookie opened on the server, one through the mall's own
 * promotion list. The last two tests cover sending a guess and the server-drawn QR code.
 * linhasDeStatus reads the name=value participation lines the assertions check.
 */
package zenvanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.view.View;
import android.widget.RadioGroup;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.ralratro.mobitsplaza.integradoreasypromo.R;
import br.com.ralratro.zenvanex.PalpiteActivity;
import br.com.ralratro.zenvanex.PerguntaActivity;
import br.com.ralratro.zenvanex.PromocaoActivity;
import br.com.ralratro.zenvanex.PromocoesActivity;
import br.com.ralratro.zenvanex.QrcodeActivity;
import br.com.ralratro.zenvanex.RegulamentoActivity;
import br.com.ralratro.mobitsplaza.ListarPromocoesActivity;
import integration.CartaoIntentFactory;
import stubs.host.AppDriver;

/** A promotion's detail and joining it (rules, question, join request), its 422, the host's entry and the guess. */
@RunWith(RobolectricTestRunner.class)
public class ParticiparTest extends ModuloTeste {

    @Test
    public void joinsAfterAcceptingTheRulesAndAnsweringTheQuestionRight() throws Exception {
        // CPF_CARLA has a complete profile but takes part in nothing, so the join button is shown.
        PromocoesActivity lista = entrar(CPF_CARLA);
        PromocaoActivity promocao = abrirPromocao(lista, NATAL);
        assertFalse(promocao.promocao.participando);

        Telas.clicar(promocao, R.id.partiparButton);
        RegulamentoActivity regulamento = telas.seguir(promocao, RegulamentoActivity.class);
        // Accepting finishes the rules screen, and voltar returning to the promotion confirms this
        // before the question opens.
        assertEquals(promocao, telas.voltar(aceitar(regulamento)));

        PerguntaActivity pergunta = telas.seguir(promocao, PerguntaActivity.class);
        assertEquals("Qual shopping realiza a promoção Natal Premiado?", Telas.texto(pergunta, R.id.perguntaTextView));
        RadioGroup respostas = pergunta.findViewById(R.id.respostasRadioGroup);
        assertEquals(3, respostas.getChildCount());
        respostas.check(0);                                   // "Shopping Central": wrong
        Telas.clicar(pergunta, R.id.responderButton);
        // A wrong answer keeps the screen open, clears the choice (-1 means none checked) and
        // sends nothing to the server.
        assertFalse("a wrong answer is refused", pergunta.isFinishing());
        assertEquals(-1, respostas.getCheckedRadioButtonId());
        assertFalse(server.log.contains("POST /promos/501/participar.json"));
        respostas.check(1);                                   // "Shopping Metrô Itaquera"
        Telas.clicar(pergunta, R.id.responderButton);
        assertEquals(promocao, telas.voltar(pergunta));

        // participando and the status layout both change only after the POST answers, so the test
        // waits for both.
        assertTrue(AppDriver.waitFor(() -> promocao.promocao.participando
                && promocao.findViewById(R.id.atributosPartipacaoLayout).getVisibility() == View.VISIBLE, Telas.ESPERA));
        assertTrue(server.log.contains("POST /promos/501/participar.json"));
        assertTrue(server.data.getJSONArray("ep_participacoes").toString().contains(CPF_CARLA));
        assertEquals(View.VISIBLE, promocao.findViewById(R.id.participandoLayout).getVisibility());
        assertEquals(View.GONE, promocao.findViewById(R.id.partiparButton).getVisibility());
        // A new participant has sent no receipts yet.
        assertTrue(linhasDeStatus(promocao).toString(), linhasDeStatus(promocao).contains("Notas enviadas=0"));
    }

    @Test
    public void aJoinRefusedWith422SendsTheCustomerToCompleteTheProfile() throws Exception {
        // CPF_JOAO lacks a phone and a CEP, so the server answers the join with 422.
        PromocoesActivity lista = entrar(CPF_JOAO);
        PromocaoActivity promocao = abrirPromocao(lista, NATAL);
        Telas.clicar(promocao, R.id.partiparButton);
        telas.voltar(aceitar(telas.seguir(promocao, RegulamentoActivity.class)));
        PerguntaActivity pergunta = telas.seguir(promocao, PerguntaActivity.class);
        ((RadioGroup) pergunta.findViewById(R.id.respostasRadioGroup)).check(1);
        Telas.clicar(pergunta, R.id.responderButton);
        telas.voltar(pergunta);

        Intent[] edicao = {Telas.proximaTela()};
        // the app is not standalone: the host's own profile screen completes the account
        assertEquals("br.com.ralratro.mobitsplaza.EditarContaActivity", edicao[0].getComponent().getClassName());
        // The server's missing fields are joined into one message, which is passed to the profile
        // screen in the erros extra.
        assertEquals("Para participar, complete seu cadastro: Telefone, CEP.", edicao[0].getStringExtra("erros"));
        assertFalse(promocao.promocao.participando);
        // The participation count stays at one, so the refused join stored nothing.
        assertEquals(1, server.data.getJSONArray("ep_participacoes").length());
    }

    @Test
    public void theHostOpensItsIntegratedPromotionWithItsOwnSession() throws Exception {
        // the mall signed Maria in (account 1 of core.json) and hands its cookie to the module
        String cookieDoShopping = server.openSession("1");
        // The intent carries the promotion id, the mall's cookie and the CPF, so PromocaoActivity
        // uses that session and needs no sign-in of its own.
        Intent intent = CartaoIntentFactory.criarIntent(RuntimeEnvironment.getApplication(), NATAL, true, cookieDoShopping, CPF_MARIA);
        PromocaoActivity promocao = telas.abrir(PromocaoActivity.class, intent);

        assertTrue(AppDriver.waitFor(() -> promocao.promocao.isDetalhada() && promocao.promocao.participando, Telas.ESPERA));
        assertEquals("Natal Premiado", Telas.texto(promocao, R.id.tituloTextView));
        // The status lines render after the detail loads, so the test waits until they exist
        // before checking their values.
        assertTrue(AppDriver.waitFor(() -> !linhasDeStatus(promocao).isEmpty(), Telas.ESPERA));
        // This customer has two receipts on the server and one of them approved.
        assertTrue(linhasDeStatus(promocao).toString(), linhasDeStatus(promocao).contains("Notas aprovadas=1"));
        assertTrue(linhasDeStatus(promocao).contains("Notas enviadas=2"));
        assertEquals(View.VISIBLE, promocao.findViewById(R.id.participandoLayout).getVisibility());
    }

    @Test
    public void theMallsPromotionListOpensTheIntegratedPromotionInTheModule() throws Exception {
        Activity listaDoShopping = telas.abrir(ListarPromocoesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ListarPromocoesActivity.class));
        // A one-element array lets the lambda store the ListView it finds, because a lambda can
        // only capture effectively final locals.
        ListView[] linhas = new ListView[1];
        assertTrue(AppDriver.waitFor(() -> (linhas[0] = listaDoShopping.findViewById(android.R.id.list)) != null
                && linhas[0].getAdapter() != null && linhas[0].getAdapter().getCount() > 0, Telas.ESPERA));
        int natal = -1;
        for (int i = 0; i < linhas[0].getAdapter().getCount(); i++) {
            // The mall's list holds app.model.Promocao items, not the module's Promocao class, so
            // the row is matched by id.
            if (((app.model.Promocao) linhas[0].getAdapter().getItem(i)).id == NATAL) natal = i;
        }
        assertTrue("the mall lists the module's promotion", natal >= 0);
        // performItemClick with the row's own view fires the list's item listener as a tap would.
        linhas[0].performItemClick(linhas[0].getAdapter().getView(natal, null, linhas[0]), natal, natal);

        PromocaoActivity promocao = telas.seguir(listaDoShopping, PromocaoActivity.class);
        assertTrue(AppDriver.waitFor(() -> promocao.promocao.isDetalhada(), Telas.ESPERA));
        assertEquals("Natal Premiado", Telas.texto(promocao, R.id.tituloTextView));
        // nobody signed in at the mall: joining asks the mall's own sign-up first (the app is not standalone)
        Telas.clicar(promocao, R.id.partiparButton);
        Intent cadastro = Telas.proximaTela();
        assertEquals("br.com.ralratro.mobitsplaza.CadastrarContaActivity", cadastro.getComponent().getClassName());
        assertEquals(103, cadastro.getIntExtra("index_tela", 0));
    }

    @Test
    public void theGuessIsSentOnceAndShownInTheStatus() throws Exception {
        PromocoesActivity lista = entrar(CPF_MARIA);
        PromocaoActivity promocao = abrirPromocao(lista, NATAL);
        // The guess button is only added after the promotion loads, so the test polls until it
        // exists.
        assertTrue(AppDriver.waitFor(() -> promocao.findViewById(R.id.perguntaButton) != null, Telas.ESPERA));
        assertEquals("Dê seu palpite", Telas.texto(promocao, R.id.perguntaButton));

        Telas.clicar(promocao, R.id.perguntaButton);
        PalpiteActivity palpite = telas.seguir(promocao, PalpiteActivity.class);
        assertEquals("Quantos cupons serão impressos até o sorteio?", Telas.texto(palpite, R.id.titulo));
        Telas.digitar(palpite, R.id.resposta, "1500");
        Telas.clicar(palpite, R.id.enviarPalpiteButton);
        // Sending the guess asks for confirmation in a dialog; the positive button confirms it.
        clicarNoDialogo(android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals(promocao, telas.voltar(palpite));

        JSONArray palpites = server.data.getJSONArray("ep_palpites");
        // One stored guess shows it was sent only once.
        assertEquals(1, palpites.length());
        assertEquals("1500", palpites.getJSONObject(0).getString("resposta"));
        assertTrue(AppDriver.waitFor(() -> linhasDeStatus(promocao).contains("Dê seu palpite=1500"), Telas.ESPERA));
        // After a guess is sent, the guess button is removed, so findViewById returns null.
        assertEquals(null, promocao.findViewById(R.id.perguntaButton));
    }

    @Test
    public void theCustomersQrCodeIsDrawnByTheServer() throws Exception {
        PromocoesActivity lista = entrar(CPF_MARIA);
        PromocaoActivity promocao = abrirPromocao(lista, NATAL);
        assertTrue(AppDriver.waitFor(() -> promocao.findViewById(R.id.qrcodeButton) != null, Telas.ESPERA));
        assertEquals("Meu QR code", Telas.texto(promocao, R.id.qrcodeButton));
        // The QR code's data joins the promotion's id and the customer's CPF; the URL is the
        // assert message.
        assertTrue(promocao.promocao.urlQrcode, promocao.promocao.urlQrcode.contains("/qrcode?dados=EP501-" + CPF_MARIA));

        Telas.clicar(promocao, R.id.qrcodeButton);
        QrcodeActivity qrcode = telas.seguir(promocao, QrcodeActivity.class);
        assertTrue(AppDriver.waitFor(() -> {
            // Picasso hands its results over in batches 200 ms apart on the (paused) clock
            org.robolectric.shadows.ShadowLooper.idleMainLooper(250, java.util.concurrent.TimeUnit.MILLISECONDS);
            return qrcode.findViewById(R.id.imagemQrCode).getVisibility() == View.VISIBLE;
        }, Telas.ESPERA));
        // The loading layout is hidden once the image is shown.
        assertEquals(View.GONE, qrcode.findViewById(R.id.carregandoQrcdeLayout).getVisibility());
        assertEquals("Apresente este código no balcão de trocas.", Telas.texto(qrcode, R.id.subtituloQrCode));
        // The log entry holds only the path, without the query, so an exact match on GET /qrcode
        // is enough.
        assertTrue(server.log.stream().anyMatch(l -> l.equals("GET /qrcode")));
    }

    /**
     * Checks that the accept button is visible before tapping it, and returns the same screen so
     * callers can chain it into voltar.
     */
    private static RegulamentoActivity aceitar(RegulamentoActivity regulamento) {
        assertEquals(View.VISIBLE, regulamento.findViewById(R.id.aceitarButton).getVisibility());
        Telas.clicar(regulamento, R.id.aceitarButton);
        return regulamento;
    }

    /**
     * Presses a button on the open dialog, whether it is the AndroidX AlertDialog or the platform
     * one.
     */
    private static void clicarNoDialogo(int botao) {
        android.app.Dialog dialogo = Telas.dialogo();
        if (dialogo instanceof androidx.appcompat.app.AlertDialog) ((androidx.appcompat.app.AlertDialog) dialogo).getButton(botao).performClick();
        else ((android.app.AlertDialog) dialogo).getButton(botao).performClick();
        AppDriver.waitFor(() -> true, 0);
    }
}
