/*
 * Exercises My account for a signed-in user against a fresh MallServer. entrarComo signs in
 * through the same screens EntrarTest drives, and minhaConta then opens My account from the menu
 * and waits until its loading dialog is gone. Each test then reaches a sub-screen by a button or
 * an options-menu item and acts on it. It checks the server's stored account, the app's cookie and
 * which screens finish. Results travel back with devolver, and this is what makes My account
 * refresh or close.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.model.Cliente;
import br.com.ralratro.mobitsplaza.EditarContaActivity;
import br.com.ralratro.mobitsplaza.EntrarContaActivity;
import br.com.ralratro.mobitsplaza.ExcluirContaActivity;
import br.com.ralratro.mobitsplaza.MinhaContaActivity;
import br.com.ralratro.mobitsplaza.TrocarSenhaContaActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/** My account, reached from the menu once signed in: profile, edit, password, sign-out, deletion. */
@RunWith(RobolectricTestRunner.class)
public class MinhaContaTest {

    /** Signs in through the chooser's sign-in screen, as the user does, and goes back home. */
    static void entrarComo(AppDriver driver, String login, String senha) throws Exception {
        testing.App.Aberta entrar = EntrarTest.entrar(driver);
        EntrarTest.login(entrar.tela, login, senha);
        // Waits until the sign-in screen has set its result, so the chooser receives a finished
        // sign-in.
        assertTrue(Conta.termina(entrar.tela));
        // Hands the result to the chooser so it completes the sign-in too, as
        // aClientSignsInWithEmailAndPassword checks, and the next pelaConta then finds a signed-in
        // app.
        entrar.devolver();
    }

    /** Signed in as Maria, the menu's account button opens My account with the server's profile. */
    static MinhaContaActivity minhaConta(AppDriver driver, MallServer server) throws Exception {
        entrarComo(driver, "maria@example.com", "segredo1");
        testing.App.Aberta aberta = Conta.pelaConta(driver);
        assertTrue("opened " + aberta.tela, aberta.tela instanceof MinhaContaActivity);
        MinhaContaActivity tela = (MinhaContaActivity) aberta.tela;
        // Either no progress dialog exists or it is no longer shown; both count as the profile
        // having loaded.
        assertTrue(AppDriver.waitFor(() -> tela.progressDialog == null || !tela.progressDialog.isShowing(), Conta.ESPERA));
        return tela;
    }

    @Test
    public void myAccountShowsTheProfileTheServerHas() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        entrarComo(driver, "maria@example.com", "segredo1");
        // changed on the server since the sign-in
        server.accounts().getJSONObject("1").put("nome", "Maria Souza Lima");

        // The name was changed on the server after sign-in. Seeing it proves My account fetched
        // /conta/me.json rather than showing only the profile stored at sign-in.
        testing.App.Aberta aberta = Conta.pelaConta(driver);
        assertTrue("opened " + aberta.tela, aberta.tela instanceof MinhaContaActivity);
        Activity tela = aberta.tela;
        assertTrue(AppDriver.waitFor(() -> server.log.contains("GET /conta/me.json")
                && Conta.text(tela, R.id.nome_cliente_conta).equals("Maria Souza Lima"), Conta.ESPERA));
        assertEquals("52998224725", Conta.text(tela, R.id.cpf_cliente_conta));
        assertEquals("12/04/1990", Conta.text(tela, R.id.nascimento_cliente_conta));
        assertEquals("maria@example.com", Conta.text(tela, R.id.email_cliente_conta));
        // The fetched profile also replaces the locally stored Cliente.
        assertEquals("Maria Souza Lima", new Cliente(tela).getNome());
    }

    @Test
    public void theProfileIsEditedAndMyAccountShowsIt() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        MinhaContaActivity conta = minhaConta(driver, server);

        Conta.click(conta, R.id.minha_conta_editar);
        testing.App.Aberta editar = testing.App.seguir(driver, conta);
        assertTrue(editar.tela instanceof EditarContaActivity);
        // codigo is the request code My account used to open the edit screen.
        assertEquals(4, editar.codigo);
        Activity tela = editar.tela;
        // The form fills in after the screen opens, so the test waits for the name before reading
        // the other fields.
        assertTrue(AppDriver.waitFor(() -> Conta.text(tela, R.id.editar_conta_nome).equals("Maria Souza"), Conta.ESPERA));
        // the profile's sex is preselected, the phone and address groups are shown
        assertEquals("Feminino", Conta.selected(tela, R.id.editar_conta_sexo));
        assertEquals("11", Conta.text(tela, R.id.editar_conta_ddd));
        assertEquals(View.VISIBLE, tela.findViewById(R.id.editar_conta_layout_uf).getVisibility());

        Conta.type(tela, R.id.editar_conta_nome, "Maria Souza Lima");
        Conta.type(tela, R.id.editar_conta_logradouro, "Avenida Itaquera");
        Conta.type(tela, R.id.editar_conta_numero, "1000");
        // Choosing SP in the state spinner is what the server later stores as estado.
        Conta.choose(tela, R.id.editar_conta_uf, "SP");
        Conta.click(tela, R.id.editar_conta_salvar);

        assertTrue(server.log.toString(), Conta.termina(tela));
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        JSONObject salva = server.accounts().getJSONObject("1");
        assertEquals("Maria Souza Lima", salva.getString("nome"));
        assertEquals("Avenida Itaquera", salva.getString("logradouro"));
        assertEquals("SP", salva.getString("estado"));
        // Fields left alone are sent back unchanged: F from the preselected Feminino, and the
        // birth date in the server's yyyy-MM-dd form.
        assertEquals("F", salva.getString("sexo"));
        assertEquals("1990-04-12", salva.getString("data_nascimento"));

        // After the edit's result is handed back, My account shows the new name.
        editar.devolver();
        assertEquals("Maria Souza Lima", Conta.text(conta, R.id.nome_cliente_conta));
    }

    @Test
    public void anEditWithAnotherAccountsEmailShowsTheServersMessage() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        MinhaContaActivity conta = minhaConta(driver, server);
        Conta.click(conta, R.id.minha_conta_editar);
        Activity tela = testing.App.seguir(driver, conta).tela;
        assertTrue(AppDriver.waitFor(() -> Conta.text(tela, R.id.editar_conta_nome).equals("Maria Souza"), Conta.ESPERA));

        Conta.type(tela, R.id.editar_conta_email, "carlos@example.com");
        Conta.click(tela, R.id.editar_conta_salvar);

        // The server's field error appears in the form's error area. The screen stays open, and
        // the stored e-mail keeps its old value.
        assertTrue(AppDriver.waitFor(() -> tela.findViewById(R.id.editar_conta_layout_erros).getVisibility() == View.VISIBLE, Conta.ESPERA));
        assertEquals("E-mail: já está em uso", Conta.text(tela, R.id.editar_conta_texto_erros));
        assertFalse(tela.isFinishing());
        assertEquals("maria@example.com", server.accounts().getJSONObject("1").getString("email"));
    }

    @Test
    public void thePasswordIsChangedThenTheNewOneSignsIn() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        MinhaContaActivity conta = minhaConta(driver, server);
        // Conta.menu taps the options item on My account and returns the screen that item opened
        // for a result.
        testing.App.Aberta trocar = Conta.menu(driver, conta, R.id.menu_bt_alterar_senha);
        assertTrue(trocar.tela instanceof TrocarSenhaContaActivity);
        Activity tela = trocar.tela;

        // a wrong current password: the server's message, the field cleared
        Conta.type(tela, R.id.trocar_senha_conta_senha_atual, "errada");
        Conta.type(tela, R.id.trocar_senha_conta_nova_senha, "novasenha1");
        Conta.type(tela, R.id.trocar_senha_conta_nova_senha_confirmacao, "novasenha1");
        Conta.click(tela, R.id.trocar_senha_conta_alterar);
        assertTrue(AppDriver.waitFor(() -> tela.findViewById(R.id.trocar_senha_conta_layout_erros).getVisibility() == View.VISIBLE, Conta.ESPERA));
        assertEquals("Senha atual: não confere", Conta.text(tela, R.id.trocar_senha_conta_texto_erros));
        assertEquals("", Conta.text(tela, R.id.trocar_senha_conta_senha_atual));
        // The rejected attempt left the server's password unchanged.
        assertEquals("segredo1", server.accounts().getJSONObject("1").getString("senha"));

        // Only the current password is typed again; both new-password fields kept their text.
        Conta.type(tela, R.id.trocar_senha_conta_senha_atual, "segredo1");
        Conta.click(tela, R.id.trocar_senha_conta_alterar);
        assertTrue(server.log.toString(), Conta.termina(tela));
        // Success is shown as a toast as the screen finishes.
        assertEquals(tela.getString(R.string.senha_alterada_sucesso), ShadowToast.getTextOfLatestToast());

        // signed out, the old password no longer signs in and the new one does
        assertTrue(shadowOf(conta).clickMenuItem(R.id.menu_bt_sair));
        // Accepting the sign-out confirmation finishes My account.
        Conta.ok(Conta.alerta());
        assertTrue(Conta.termina(conta));
        testing.App.Aberta entrar = EntrarTest.entrar(driver);
        EntrarTest.login(entrar.tela, "maria@example.com", "segredo1");
        assertEquals(entrar.tela.getString(R.string.erro_usuario_senha_invalido), Conta.mensagem(Conta.alerta()));
        // The error is dismissed before the second attempt on the same sign-in screen.
        Conta.ok(Conta.alerta());
        EntrarTest.login(entrar.tela, "maria@example.com", "novasenha1");
        assertTrue(Conta.termina(entrar.tela));
        assertEquals(Activity.RESULT_OK, shadowOf(entrar.tela).getResultCode());
    }

    @Test
    public void signOutEndsTheSessionOnTheServerAndTheDevice() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        MinhaContaActivity conta = minhaConta(driver, server);

        assertTrue(shadowOf(conta).clickMenuItem(R.id.menu_bt_sair));
        Dialog pergunta = Conta.alerta();
        // Sign-out first asks for confirmation with the deseja_sair text.
        assertEquals(conta.getString(R.string.deseja_sair), Conta.mensagem(pergunta));
        Conta.ok(pergunta);

        // Accepting posts to /conta/sign_out.json, clears the stored cookie and closes My account.
        assertTrue(server.log.toString(), Conta.termina(conta));
        assertTrue(server.log.contains("POST /conta/sign_out.json"));
        assertEquals("", Conta.cookie());
        // the menu's account button leads to the sign-up chooser again
        assertTrue(Conta.pelaConta(driver).tela instanceof br.com.ralratro.mobitsplaza.CadastrarContaActivity);
    }

    @Test
    public void deletingTheAccountRemovesItAndSignsOut() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        MinhaContaActivity conta = minhaConta(driver, server);
        testing.App.Aberta excluir = Conta.menu(driver, conta, R.id.menu_bt_excluir_conta);
        assertTrue(excluir.tela instanceof ExcluirContaActivity);

        // Deletion asks again in a second dialog, and its positive button sends the request.
        Conta.click(excluir.tela, R.id.excluir_conta_bt_excluir);
        Conta.botao(Conta.alerta(), DialogInterface.BUTTON_POSITIVE);
        // The account key vanishing from the server's contas shows the request went through before
        // the success alert is read.
        assertTrue(AppDriver.waitFor(() -> !server.data.optJSONObject("contas").has("1"), Conta.ESPERA));
        Dialog feito = Conta.alerta();
        assertEquals(excluir.tela.getString(R.string.excluir_conta_sucesso), Conta.mensagem(feito));
        Conta.ok(feito);
        // Confirming the success alert finishes the deletion screen.
        assertTrue(excluir.tela.isFinishing());

        // Once its result is handed back, My account closes and the device is signed out.
        excluir.devolver();
        assertTrue(conta.isFinishing());
        assertEquals("", Conta.cookie());
        // the account is gone: its e-mail no longer signs in
        testing.App.Aberta entrar = EntrarTest.entrar(driver);
        EntrarTest.login(entrar.tela, "maria@example.com", "segredo1");
        // Maria's login now gets the same message a wrong password gets, and the sign-in screen
        // stays open.
        assertEquals(entrar.tela.getString(R.string.erro_usuario_senha_invalido), Conta.mensagem(Conta.alerta()));
        assertTrue(entrar.tela instanceof EntrarContaActivity);
    }
}
