/*
 * Tests sign-in by CPF. The list's access button opens LoginActivity. A known CPF goes on to
 * AutenticacaoActivity, where the code the server e-mailed is typed. An unknown CPF first passes
 * through EmailActivity and ends in CadastroActivity for sign-up. Telas.codigoEnviado takes the
 * code from the server's stored e-mails, so no test has to guess it. Assertions cover the client
 * side (the SessionManager cookie and profile fields, which views are visible) and the server side
 * (ep_emails, ep_sessoes, ep_clientes).
 */
package zenvanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.ralratro.mobitsplaza.integradoreasypromo.R;
import br.com.ralratro.zenvanex.AutenticacaoActivity;
import br.com.ralratro.zenvanex.CadastroActivity;
import br.com.ralratro.zenvanex.EmailActivity;
import br.com.ralratro.zenvanex.LoginActivity;
import br.com.ralratro.zenvanex.PromocoesActivity;
import br.com.ralratro.zenvanex.model.SessionManager;

/** Sign-in by CPF with an access code, and the sign-up of a new CPF through its e-mail. */
@RunWith(RobolectricTestRunner.class)
public class EntrarTest extends ModuloTeste {

    @Test
    public void aCustomerSignsInWithTheCodeSentToHisEmail() throws Exception {
        // entrar does the whole sign-in and returns only once the list shows its signed-in
        // actions.
        PromocoesActivity lista = entrar(CPF_MARIA);

        SessionManager sessao = SessionManager.getInstance(lista);
        // The cookie itself is the assert message, so a failed prefix check prints the actual
        // value.
        assertTrue(sessao.getCookie(), sessao.getCookie().startsWith("_easy_promo_session="));
        assertEquals("Maria Souza", sessao.name);
        assertEquals("12/04/1990", sessao.birthDate);
        assertEquals("08220900", sessao.zipCode);
        // The server is fresh, so index 0 is the single e-mail sent, the one that carries the
        // access code.
        assertEquals("maria@example.com", server.data.getJSONArray("ep_emails").getJSONObject(0).getString("para"));
        assertEquals(View.GONE, lista.findViewById(R.id.acessarContaButton).getVisibility());
        // participando is set by reloading the list with the new session; this customer takes part
        // in NATAL.
        assertTrue("the list is reloaded with the session", promocaoDe(lista, NATAL).participando);
    }

    @Test
    public void aWrongAccessCodeIsRefusedAndNobodyIsSignedIn() throws Exception {
        PromocoesActivity lista = abrirLista();
        Telas.clicar(lista, R.id.acessarContaButton);
        LoginActivity login = telas.seguir(lista, LoginActivity.class);
        Telas.digitar(login, R.id.cpfEditText, CPF_MARIA);
        Telas.clicar(login, R.id.entrarButton);
        AutenticacaoActivity autenticacao = telas.seguir(login, AutenticacaoActivity.class);
        // The code screen shows the e-mail address masked, keeping only its first letter and its
        // domain.
        assertTrue(Telas.texto(autenticacao, R.id.textoTextView).contains("m****@example.com"));
        assertTrue(Telas.texto(autenticacao, R.id.rodapeTextView).contains("(11) 2222-3344"));

        String certo = Telas.codigoEnviado(server, CPF_MARIA);
        // Picks a six-digit code that always differs from the real one. If the real code is 123456
        // the wrong one is 654321; otherwise it is 123456.
        String errado = certo.equals("123456") ? "654321" : "123456";
        Telas.digitar(autenticacao, R.id.codigoEditText, errado);
        Telas.clicar(autenticacao, R.id.confirmarButton);
        Telas.esperarResposta();

        // A refused code shows a dialog, keeps the screen open, and opens no session on either
        // side: there is no local cookie and ep_sessoes is empty.
        assertEquals("Código de acesso inválido.", Telas.textoDialogo());
        assertFalse(autenticacao.isFinishing());
        assertNull(SessionManager.getInstance(lista).getCookie());
        assertEquals(0, server.data.getJSONObject("ep_sessoes").length());

        // a new code may be asked for; the old one no longer opens the session
        Telas.clicar(autenticacao, R.id.reenviarTextView);
        // The wait lets the resend reach the server before its code is read; an e-mail count of
        // two confirms a second message went out.
        Telas.esperarResposta();
        String novo = Telas.codigoEnviado(server, CPF_MARIA);
        assertEquals(2, server.data.getJSONArray("ep_emails").length());
        Telas.digitar(autenticacao, R.id.codigoEditText, novo);
        Telas.clicar(autenticacao, R.id.confirmarButton);
        // A valid code finishes AutenticacaoActivity, and the non-null cookie then shows that the
        // new code opened the session.
        telas.voltar(autenticacao);
        assertNotEquals(null, SessionManager.getInstance(lista).getCookie());
    }

    @Test
    public void aNewCpfGivesItsEmailConfirmsTheCodeAndSignsUp() throws Exception {
        PromocoesActivity lista = abrirLista();
        Telas.clicar(lista, R.id.acessarContaButton);
        LoginActivity login = telas.seguir(lista, LoginActivity.class);
        // CPF_NOVO is not a customer, so the enter button leads to EmailActivity instead of going
        // straight to the code screen.
        Telas.digitar(login, R.id.cpfEditText, CPF_NOVO);
        Telas.clicar(login, R.id.entrarButton);

        EmailActivity email = telas.seguir(login, EmailActivity.class);
        Telas.digitar(email, R.id.emailEditText, "ana.lima@example.com");
        Telas.clicar(email, R.id.enviarButton);
        AutenticacaoActivity autenticacao = telas.seguir(email, AutenticacaoActivity.class);
        // This link is visible on the path that came through the e-mail screen, and the code text
        // names the address just typed.
        assertEquals(View.VISIBLE, autenticacao.findViewById(R.id.outroEmailTextView).getVisibility());
        assertTrue(Telas.texto(autenticacao, R.id.textoTextView).contains("ana.lima@example.com"));
        Telas.digitar(autenticacao, R.id.codigoEditText, Telas.codigoEnviado(server, CPF_NOVO));
        Telas.clicar(autenticacao, R.id.confirmarButton);

        // A valid code for an unknown CPF leads on to sign-up, prefilled with that CPF and the
        // e-mail already given.
        CadastroActivity cadastro = telas.seguir(autenticacao, CadastroActivity.class);
        assertEquals(CPF_NOVO, Telas.texto(cadastro, R.id.cpfEditText));
        assertEquals("ana.lima@example.com", Telas.texto(cadastro, R.id.emailEditText));
        // The save button stays disabled until the terms checkbox is ticked.
        assertFalse("sign-up waits for the terms", cadastro.findViewById(R.id.salvarButton).isEnabled());
        Telas.digitar(cadastro, R.id.nomeEditText, "Ana Lima");
        Telas.digitar(cadastro, R.id.dataNascimentoEditText, "15031995");
        // The date is typed as eight bare digits and the field's mask adds the slashes: 15031995
        // becomes 15/03/1995.
        assertEquals("15/03/1995", Telas.texto(cadastro, R.id.dataNascimentoEditText));
        ((Spinner) cadastro.findViewById(R.id.cadastro_conta_sexo)).setSelection(1);
        Telas.clicar(cadastro, R.id.termoCheckbox);
        assertTrue(((CheckBox) cadastro.findViewById(R.id.termoCheckbox)).isChecked());
        Telas.clicar(cadastro, R.id.salvarButton);

        // Saving finishes each screen of the chain in turn, so voltar walks back from sign-up to
        // code to e-mail to login to the list.
        assertEquals(autenticacao, telas.voltar(cadastro));
        assertEquals(email, telas.voltar(autenticacao));
        assertEquals(login, telas.voltar(email));
        assertEquals(lista, telas.voltar(login));

        JSONObject cliente = server.data.getJSONObject("ep_clientes").getJSONObject(CPF_NOVO);
        assertEquals("Ana Lima", cliente.getString("nome"));
        assertEquals("ana.lima@example.com", cliente.getString("email"));
        // The server stores the date in ISO order, so 15/03/1995 becomes 1995-03-15. Spinner
        // position 1 is stored as F.
        assertEquals("1995-03-15", cliente.getString("data_nascimento"));
        assertEquals("F", cliente.getString("sexo"));
        SessionManager sessao = SessionManager.getInstance(lista);
        assertEquals(CPF_NOVO, sessao.cpf);
        // The server marks the session as registered once the sign-up completes.
        assertTrue(server.data.getJSONObject("ep_sessoes").toString().contains("\"cadastrado\":true"));
        assertEquals(View.VISIBLE, lista.findViewById(R.id.acoesAutenticadoLayout).getVisibility());
    }
}
