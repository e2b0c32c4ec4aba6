/*
 * Drives the account chooser end to end under Robolectric against a fresh stub mall server. Each
 * test writes the partner's payment code into the app's manifest meta-data. It then walks home,
 * the account button, "Já tenho conta" and the partner's button through login, and fills in the
 * partner's login screen. A good password must finish that screen with RESULT_OK, store a session
 * cookie that is handed back as "tokenUsuario", and save a client whose partner code the server
 * also records on the matched account. A wrong password must keep the screen open with no cookie
 * and no link request.
 */
package partners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.model.Cliente;
import app.session.AccountStorage;
import app.ui.LoginActivity;
import app.ui.LoginMobilicidadeActivity;
import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.EntrarContaActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/**
 * Sign-in with the parking partner's account (NTK or Mobilicidade, whichever the mall's build names
 * in PAGAMENTO_DISPONIVEL) from the account chooser: the partner's user signs in to the mall account
 * of the same CPF, which the backend links to it; a wrong password is refused with the partner's word.
 */
@RunWith(RobolectricTestRunner.class)
public class EntrarComParceiroTest {

    /** The build of a mall whose parking partner is this one (manifest meta-data PAGAMENTO_DISPONIVEL). */
    private static void parceiroDoShopping(int pagamento) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric's mutable package info is changed in place, so the app sees the value
        // through the ordinary PackageManager lookup with GET_META_DATA.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("PAGAMENTO_DISPONIVEL", app.getResources().getInteger(pagamento));
        // Reading the value back the way the app does catches a metaData bundle that was not
        // written; without this check, later steps would silently follow the other partner's flow.
        assertEquals(app.getResources().getInteger(pagamento), app.getPackageManager()
                .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("PAGAMENTO_DISPONIVEL"));
    }

    /** Home, the menu's account button, "Já tenho conta", then the partner's button. */
    private static testing.App.Aberta login(AppDriver driver, int botao) throws Exception {
        // Each hop asks testing.App.seguir for the activity that the previous screen started and
        // checks its type. A wrong route then fails here, naming the screen that opened, instead
        // of later on a missing view.
        testing.App.Aberta escolha = testing.App.conta(driver, Telas.home(driver));
        assertTrue("opened " + escolha.tela, escolha.tela instanceof CadastrarContaActivity);
        Telas.click(escolha.tela, R.id.cadastrar_conta_entrar);
        testing.App.Aberta entrar = testing.App.seguir(driver, escolha.tela);
        assertTrue("opened " + entrar.tela, entrar.tela instanceof EntrarContaActivity);
        Telas.click(entrar.tela, botao);
        // The returned Aberta holds the partner's login screen in tela and the chooser that
        // started it in origem.
        return testing.App.seguir(driver, entrar.tela);
    }

    @Test
    public void anNtkUserSignsInToTheMallAccountOfTheSameCpf() throws Exception {
        // The assertions below expect the seeded account with id 1 to be the mall account matched
        // to this partner user.
        MallServer server = Servers.fresh();
        parceiroDoShopping(R.integer.pagamento_ntk);
        testing.App.Aberta ntk = login(new AppDriver(), R.id.entrar_conta_ntk);
        assertTrue("opened " + ntk.tela, ntk.tela instanceof LoginActivity);

        Telas.type(ntk.tela, R.id.login_ntk_email, "maria.ntk@example.com");
        Telas.type(ntk.tela, R.id.login_ntk_senha, "vaga2026");
        Telas.click(ntk.tela, R.id.login_ntk_entrar);

        // Sign-in answers asynchronously, so waitFor polls until the screen finishes, for up to
        // ESPERA (15 seconds); the server log becomes the failure message, to show which requests
        // were made.
        assertTrue(server.log.toString(), AppDriver.waitFor(ntk.tela::isFinishing, Telas.ESPERA));
        assertEquals(Activity.RESULT_OK, shadowOf(ntk.tela).getResultCode());
        assertTrue(AccountStorage.getAccountCookie(ntk.tela).startsWith(MallServer.COOKIE + "="));
        assertEquals(AccountStorage.getAccountCookie(ntk.tela), shadowOf(ntk.tela).getResultIntent().getStringExtra("tokenUsuario"));
        assertEquals(1, new Cliente(ntk.tela).getId());
        assertEquals("NTK-50021", new Cliente(ntk.tela).getNtkId());
        // The partner code in both the local client and the server's account record shows that the
        // backend linked the partner identity to account 1.
        assertEquals("NTK-50021", server.accounts().getJSONObject("1").getJSONObject("identidade_ntk").getString("codigo"));
        // the sign-in screen passes it on to the menu
        ntk.devolver();
        assertTrue(ntk.origem.isFinishing());
    }

    @Test
    public void aWrongNtkPasswordShowsNtksMessage() throws Exception {
        MallServer server = Servers.fresh();
        parceiroDoShopping(R.integer.pagamento_ntk);
        testing.App.Aberta ntk = login(new AppDriver(), R.id.entrar_conta_ntk);

        Telas.type(ntk.tela, R.id.login_ntk_email, "maria.ntk@example.com");
        Telas.type(ntk.tela, R.id.login_ntk_senha, "errada");
        Telas.click(ntk.tela, R.id.login_ntk_entrar);

        // This partner's refusal is an alert dialog, while the other partner's screen shows it as
        // a toast, which is why the two wrong-password tests read different widgets.
        assertEquals("E-mail ou senha inválidos.", Telas.mensagem(Telas.alerta()));
        assertFalse(ntk.tela.isFinishing());
        assertEquals("", AccountStorage.getAccountCookie(ntk.tela));
        // No link request in the log shows that the refusal came at the partner step, before any
        // mall account was touched.
        assertFalse(server.log.contains("POST /conta/ntk.json"));
    }

    @Test
    public void aMobilicidadeUserSignsInToTheMallAccountOfTheSameCpf() throws Exception {
        MallServer server = Servers.fresh();
        parceiroDoShopping(R.integer.pagamento_mobilicidade);
        testing.App.Aberta mob = login(new AppDriver(), R.id.entrar_conta_mobilicidade);
        assertTrue("opened " + mob.tela, mob.tela instanceof LoginMobilicidadeActivity);

        Telas.type(mob.tela, R.id.login_mobilicidade_email, "ana.mob@example.com");
        Telas.type(mob.tela, R.id.login_mobilicidade_senha, "onibus123");
        Telas.click(mob.tela, R.id.login_mobilicidade_entrar);

        assertTrue(server.log.toString(), AppDriver.waitFor(mob.tela::isFinishing, Telas.ESPERA));
        assertEquals(Activity.RESULT_OK, shadowOf(mob.tela).getResultCode());
        assertEquals(AccountStorage.getAccountCookie(mob.tela), shadowOf(mob.tela).getResultIntent().getStringExtra("tokenUsuario"));
        assertTrue(AccountStorage.getAccountCookie(mob.tela).startsWith(MallServer.COOKIE + "="));
        // Here the matched account is the seeded one with id 3, and its record gains the partner
        // code under identidade_mobilicidade.
        assertEquals(3, new Cliente(mob.tela).getId());
        assertEquals("MOB-7301", new Cliente(mob.tela).getMobilicidadeId());
        assertEquals("MOB-7301", server.accounts().getJSONObject("3").getJSONObject("identidade_mobilicidade").getString("codigo"));
    }

    @Test
    public void aWrongMobilicidadePasswordShowsMobilicidadesMessage() throws Exception {
        MallServer server = Servers.fresh();
        parceiroDoShopping(R.integer.pagamento_mobilicidade);
        testing.App.Aberta mob = login(new AppDriver(), R.id.entrar_conta_mobilicidade);

        Telas.type(mob.tela, R.id.login_mobilicidade_email, "ana.mob@example.com");
        Telas.type(mob.tela, R.id.login_mobilicidade_senha, "errada");
        Telas.click(mob.tela, R.id.login_mobilicidade_entrar);

        // The toast is polled for because it appears only after the request answers; the alert in
        // the other test is waited on by alerta itself.
        assertTrue(server.log.toString(), AppDriver.waitFor(() -> "E-mail ou senha inválidos.".equals(ShadowToast.getTextOfLatestToast()), Telas.ESPERA));
        assertFalse(mob.tela.isFinishing());
        assertEquals("", AccountStorage.getAccountCookie(mob.tela));
        assertFalse(server.log.contains("POST /conta/mobilicidade.json"));
    }

    /** The partner's login screen: "Esqueci minha senha", the dialog's e-mail and send; the partner mails it. */
    private void esqueciSenha(int pagamento, int entrar, int link, String email, String enviados) throws Exception {
        MallServer server = Servers.fresh();
        parceiroDoShopping(pagamento);
        testing.App.Aberta login = login(new AppDriver(), entrar);
        // The link opens a dialog on the login screen; its e-mail field is reached through the
        // dialog, not the activity.
        Telas.click(login.tela, link);
        androidx.appcompat.app.AlertDialog dialogo = (androidx.appcompat.app.AlertDialog) Telas.alerta();
        ((android.widget.EditText) dialogo.findViewById(R.id.esqueci_senha_login)).setText(email);
        // Telas.ok presses the positive button and idles the main looper, so the send starts
        // before the polling below.
        Telas.ok(dialogo);

        assertTrue(server.log.toString(), AppDriver.waitFor(() -> "Enviamos as instruções para o seu e-mail.".equals(ShadowToast.getTextOfLatestToast()), Telas.ESPERA));
        // server.list(enviados) is the server's record of mails for that partner; its first entry
        // must be addressed to the e-mail typed above.
        assertEquals(email, server.list(enviados).getJSONObject(0).getString("para"));
        assertFalse(login.tela.isFinishing());
    }

    @Test
    public void anNtkUserAsksForANewPasswordByEmail() throws Exception {
        // The arguments pick the payment code, the chooser button, the reset link and the server's
        // mail list for one partner.
        esqueciSenha(R.integer.pagamento_ntk, R.id.entrar_conta_ntk, R.id.login_ntk_esqueci_senha, "maria.ntk@example.com", "ntk_emails");
    }

    @Test
    public void aMobilicidadeUserAsksForANewPasswordByEmail() throws Exception {
        esqueciSenha(R.integer.pagamento_mobilicidade, R.id.entrar_conta_mobilicidade, R.id.login_mobilicidade_esqueci_senha,
                "ana.mob@example.com", "mobilicidade_emails");
    }
}
