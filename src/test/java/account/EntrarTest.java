/*
 * Drives the sign-in flows end to end against a fresh MallServer per test. Each test opens the
 * account chooser through home and the menu, acts on the screens as a user would, and then checks
 * three things: the result the screen finishes with, the session cookie the app stored, and the
 * accounts the server now holds. Screens opened for a result are found with testing.App.seguir,
 * and devolver hands their result back, so the screen that started them can be checked to finish
 * in turn. MinhaContaTest reuses entrar and login to sign in the same way.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.model.Cliente;
import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.CadastroContaActivity;
import br.com.ralratro.mobitsplaza.CompletarCadastroContaActivity;
import br.com.ralratro.mobitsplaza.EntrarContaActivity;
import br.com.ralratro.mobitsplaza.TermoDeUsoRalratroPlazaActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/** Sign-in from the chooser: e-mail or CPF and password, the 203 completion, forgotten password, Facebook. */
@RunWith(RobolectricTestRunner.class)
public class EntrarTest {

    /**
     * Signed out, the menu's account button opens this chooser. Signed in, it opens My account
     * instead, so this assertion fails early with the screen's name rather than in a later cast.
     */
    static testing.App.Aberta escolha(AppDriver driver) throws Exception {
        testing.App.Aberta escolha = Conta.pelaConta(driver);
        assertTrue("opened " + escolha.tela, escolha.tela instanceof CadastrarContaActivity);
        return escolha;
    }

    /** The chooser's "Já tenho conta". */
    static testing.App.Aberta entrar(AppDriver driver) throws Exception {
        testing.App.Aberta escolha = escolha(driver);
        // Conta.click first drains the screens started so far, so seguir below finds the sign-in
        // screen this click starts.
        Conta.click(escolha.tela, R.id.cadastrar_conta_entrar);
        testing.App.Aberta entrar = testing.App.seguir(driver, escolha.tela);
        assertTrue(entrar.tela instanceof EntrarContaActivity);
        return entrar;
    }

    /**
     * The login field takes an e-mail or a CPF; the wrong-password test types a CPF. Conta.click
     * idles the main looper, but the server's answer can come later, so callers wait with
     * Conta.termina or Conta.alerta.
     */
    static void login(Activity tela, String login, String senha) {
        Conta.type(tela, R.id.entrar_conta_email, login);
        Conta.type(tela, R.id.entrar_conta_senha, senha);
        Conta.click(tela, R.id.entrar_conta_entrar);
    }

    @Test
    public void aClientSignsInWithEmailAndPassword() throws Exception {
        // Servers.fresh gives this test its own server state; its request log is only the failure
        // message of the wait below.
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        testing.App.Aberta entrar = entrar(driver);

        login(entrar.tela, "maria@example.com", "segredo1");

        // termina polls isFinishing for up to ESPERA, 15 000 ms. The screen finishes only after
        // the server answered and it set its result.
        assertTrue(server.log.toString(), Conta.termina(entrar.tela));
        assertEquals(Activity.RESULT_OK, shadowOf(entrar.tela).getResultCode());
        // The result intent carries, under tokenUsuario, the same cookie the app stored.
        assertEquals(Conta.cookie(), shadowOf(entrar.tela).getResultIntent().getStringExtra("tokenUsuario"));
        assertTrue(Conta.cookie().startsWith(MallServer.COOKIE + "="));
        // Cliente built on the screen's context reads the stored profile; Maria is account 1 on
        // the fresh server.
        assertEquals(1, new Cliente(entrar.tela).getId());
        // the chooser passes the sign-in on to the menu
        entrar.devolver();
        // origem is the chooser that opened the sign-in screen, and it finishes once handed that
        // result.
        assertTrue(entrar.origem.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheMessageAndClearsThePassword() throws Exception {
        Servers.fresh();
        AppDriver driver = new AppDriver();
        testing.App.Aberta entrar = entrar(driver);

        // A CPF in place of an e-mail, with a wrong password.
        login(entrar.tela, "52998224725", "errada");

        Dialog alerta = Conta.alerta();
        assertEquals(entrar.tela.getString(R.string.erro_usuario_senha_invalido), Conta.mensagem(alerta));
        // The password field is emptied, but the login stays, the screen stays open and no cookie
        // is stored ("" when signed out).
        assertEquals("", Conta.text(entrar.tela, R.id.entrar_conta_senha));
        assertEquals("52998224725", Conta.text(entrar.tela, R.id.entrar_conta_email));
        assertFalse(entrar.tela.isFinishing());
        assertEquals("", Conta.cookie());
    }

    @Test
    public void anIncompleteProfileIsCompletedAfterTheSignIn() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        testing.App.Aberta entrar = entrar(driver);

        // account 2 has no CPF, sex or birth date: the server answers 203
        login(entrar.tela, "carlos@example.com", "segredo2");
        // The 203 answer opens the completion screen instead of finishing the sign-in, and no
        // cookie is stored until the profile is complete.
        testing.App.Aberta completar = testing.App.seguir(driver, entrar.tela);
        assertTrue(completar.tela instanceof CompletarCadastroContaActivity);
        assertEquals("", Conta.cookie());
        assertEquals("Carlos Andrade", Conta.text(completar.tela, R.id.cadastro_conta_nome));
        assertEquals("carlos@example.com", Conta.text(completar.tela, R.id.cadastro_conta_email));
        // Name and e-mail come from the server's partial profile, and the e-mail cannot be edited.
        assertFalse(completar.tela.findViewById(R.id.cadastro_conta_email).isEnabled());

        Conta.type(completar.tela, R.id.cadastro_conta_cpf, "03642621252");
        Conta.choose(completar.tela, R.id.cadastro_conta_sexo, "Masculino");
        Conta.type(completar.tela, R.id.cadastro_conta_nascimento, "02/01/1980");
        // The terms box must be ticked before the register button is tapped.
        Conta.click(completar.tela, R.id.cadastro_conta_termo_check);
        Conta.click(completar.tela, R.id.cadastro_conta_cadastrar);

        assertTrue(server.log.toString(), Conta.termina(completar.tela));
        assertEquals(Activity.RESULT_OK, shadowOf(completar.tela).getResultCode());
        JSONObject conta = server.accounts().getJSONObject("2");
        // The server stores the form's values converted: Masculino becomes M, and 02/01/1980 typed
        // as dd/MM/yyyy becomes 1980-01-02.
        assertEquals("03642621252", conta.getString("cpf"));
        assertEquals("M", conta.getString("sexo"));
        assertEquals("1980-01-02", conta.getString("data_nascimento"));
        assertTrue(Conta.cookie().startsWith(MallServer.COOKIE + "="));

        // Once the completion's result is handed back, the sign-in screen finishes with the cookie
        // the completion obtained.
        completar.devolver();
        assertTrue(entrar.tela.isFinishing());
        assertEquals(Conta.cookie(), shadowOf(entrar.tela).getResultIntent().getStringExtra("tokenUsuario"));
    }

    @Test
    public void aForgottenPasswordSendsTheInstructionsToTheAccountsEmail() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        testing.App.Aberta entrar = entrar(driver);
        // Whatever is in the login field is copied into the forgotten-password dialog's own field.
        Conta.type(entrar.tela, R.id.entrar_conta_email, "maria@example.com");

        Conta.click(entrar.tela, R.id.entrar_conta_esqueci_senha);
        Dialog pergunta = Conta.alerta();
        EditText login = pergunta.findViewById(R.id.esqueci_senha_login);
        assertEquals("maria@example.com", login.getText().toString());
        // Confirming sends the request; alerta then returns the answer dialog, not this question.
        Conta.ok(pergunta);

        Dialog resposta = Conta.alerta();
        assertEquals("Enviamos para maria@example.com as instruções para criar uma nova senha.", Conta.mensagem(resposta));
        // conta_emails lists the e-mails the server sent, and the first went to the account's
        // address.
        assertEquals("maria@example.com", server.list("conta_emails").getJSONObject(0).getString("para"));
    }

    @Test
    public void aForgottenPasswordOfAnUnknownLoginIsReported() throws Exception {
        Servers.fresh();
        AppDriver driver = new AppDriver();
        testing.App.Aberta entrar = entrar(driver);

        // Nothing was typed beforehand, so the dialog's field is filled directly.
        Conta.click(entrar.tela, R.id.entrar_conta_esqueci_senha);
        Dialog pergunta = Conta.alerta();
        ((EditText) pergunta.findViewById(R.id.esqueci_senha_login)).setText("ninguem@example.com");
        Conta.ok(pergunta);

        Dialog resposta = Conta.alerta();
        // An unknown login still gets an alert, but with the app's nova_senha_erro text instead of
        // the instructions message.
        assertNotNull(resposta);
        assertEquals(entrar.tela.getString(R.string.nova_senha_erro), Conta.mensagem(resposta));
    }

    /**
     * What the Facebook SDK does once its login succeeded (Facebook itself cannot be reached here):
     * its token tracker on the chooser reports the new current token.
     */
    static void facebookEntrou(CadastrarContaActivity escolha, String token, String usuario) throws Exception {
        // A token for the given Facebook user id and the app's Facebook application id, granting
        // public_profile and email, with the remaining arguments null.
        AccessToken novo = new AccessToken(token, com.facebook.FacebookSdk.getApplicationId(), usuario,
                Arrays.asList("public_profile", "email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // The chooser's tracker must already be tracking for the call below to match what the SDK
        // would report.
        assertTrue(escolha.facebookTokenReceiver.isTracking());
        // Drained so that seguir finds a screen the token change opens.
        Conta.limpar(escolha);
        // onCurrentAccessTokenChanged is looked up on the receiver's own class and made
        // accessible, because the test cannot call it directly. The old token is null and the new
        // one is the token built above.
        java.lang.reflect.Method changed = escolha.facebookTokenReceiver.getClass()
                .getDeclaredMethod("onCurrentAccessTokenChanged", AccessToken.class, AccessToken.class);
        changed.setAccessible(true);
        changed.invoke(escolha.facebookTokenReceiver, null, novo);
        // Runs whatever the handler posted to the main looper.
        Conta.idle();
    }

    @Test
    public void facebookSignInOfAKnownUserSignsIn() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        testing.App.Aberta escolha = escolha(driver);
        // The Facebook button must be shown on the chooser for this route to exist.
        assertEquals(View.VISIBLE, escolha.tela.findViewById(R.id.cadastrar_conta_facebook).getVisibility());

        facebookEntrou((CadastrarContaActivity) escolha.tela, "EAAGtokenAna", "5647382910");

        // A known Facebook id signs in directly. The chooser itself finishes after posting to
        // /conta/facebook.json, and account 3 is the one signed in.
        assertTrue(server.log.toString(), Conta.termina(escolha.tela));
        assertTrue(server.log.contains("POST /conta/facebook.json"));
        assertEquals(Activity.RESULT_OK, shadowOf(escolha.tela).getResultCode());
        assertEquals(3, new Cliente(escolha.tela).getId());
        assertTrue(Conta.cookie().startsWith(MallServer.COOKIE + "="));
    }

    @Test
    public void facebookSignInOfANewUserOpensTheSignUpWithoutPassword() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        testing.App.Aberta escolha = escolha(driver);

        facebookEntrou((CadastrarContaActivity) escolha.tela, "EAAGtokenJoao", "1029384756");

        // An unknown Facebook id opens the sign-up form instead; pedido is the intent that started
        // it, and it carries that id.
        testing.App.Aberta form = testing.App.seguir(driver, escolha.tela);
        assertTrue("opened " + form.tela, form.tela instanceof CadastroContaActivity);
        assertEquals("1029384756", form.pedido.getStringExtra("cadastro_facebook"));
        assertEquals("João Pereira", Conta.text(form.tela, R.id.cadastro_conta_nome));
        assertEquals("joao.pereira@example.com", Conta.text(form.tela, R.id.cadastro_conta_email));
        // Name and e-mail arrive filled in, and the password field is hidden.
        assertEquals(View.GONE, form.tela.findViewById(R.id.cadastro_conta_senha).getVisibility());

        Conta.type(form.tela, R.id.cadastro_conta_cpf, "99722003372");
        Conta.choose(form.tela, R.id.cadastro_conta_sexo, "Masculino");
        Conta.type(form.tela, R.id.cadastro_conta_nascimento, "20/07/1988");
        Conta.click(form.tela, R.id.cadastro_conta_termo_check);
        Conta.click(form.tela, R.id.cadastro_conta_cadastrar);

        assertTrue(server.log.toString(), Conta.termina(form.tela));
        // The new account is 4 on the fresh server; it keeps the Facebook id and has no password.
        JSONObject conta = server.accounts().getJSONObject("4");
        assertEquals("1029384756", conta.getString("fb_id"));
        assertFalse(conta.has("senha"));
        assertTrue(Conta.cookie().startsWith(MallServer.COOKIE + "="));
        form.devolver();
        assertTrue(escolha.tela.isFinishing());
    }

    @Test
    public void termsNotYetAcceptedAreShownAndAcceptedAfterTheSignIn() throws Exception {
        MallServer server = Servers.fresh();
        // Maria's terms are marked not accepted before the app starts, so her sign-in is routed
        // through the terms screen.
        server.accounts().getJSONObject("1").put("termo_aceito", false);
        AppDriver driver = new AppDriver();
        testing.App.Aberta entrar = entrar(driver);

        login(entrar.tela, "maria@example.com", "segredo1");
        testing.App.Aberta termo = testing.App.seguir(driver, entrar.tela);
        assertTrue(termo.tela instanceof TermoDeUsoRalratroPlazaActivity);
        // codigo is the request code the sign-in screen used to open the terms.
        assertEquals(6, termo.codigo);
        Conta.click(termo.tela, R.id.termo_de_uso_bt_aceitar);

        assertTrue(server.log.toString(), Conta.termina(termo.tela));
        // Accepting updates both the server's account and the locally stored Cliente.
        assertTrue(server.accounts().getJSONObject("1").getBoolean("termo_aceito"));
        assertTrue(new Cliente(termo.tela).json.getBoolean("termo_aceito"));
        // The sign-in screen finishes with RESULT_OK only after the terms screen's result is
        // handed back.
        termo.devolver();
        assertTrue(entrar.tela.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(entrar.tela).getResultCode());
    }
}
