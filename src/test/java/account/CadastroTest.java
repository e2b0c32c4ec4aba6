/*
 * Robolectric tests that drive the account screens against a stub mall server. Each test starts
 * from Servers.fresh() and a new AppDriver, so no server data or driver state carries over.
 * formulario walks from the account menu through the sign-up chooser to the e-mail form, and
 * preencher fills that form the way a user would. The tests cover a successful sign-up with its
 * result handed back, the server's per-field rejections, checks the screen makes before any
 * request, and the first-start tutorial that leads to the chooser.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.Cliente;
import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.CadastroContaActivity;
import br.com.ralratro.mobitsplaza.InstrucoesContaActivity;
import br.com.ralratro.mobitsplaza.ancar.DestaquesActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/** Sign-up: the chooser, the form, the server's per-field answers. */
@RunWith(RobolectricTestRunner.class)
public class CadastroTest {

    /** Fills the e-mail sign-up form as a new user does and sends it. */
    static void preencher(Activity form, String cpf, String nome, String email, String senha) {
        // The CPF may be typed with its punctuation; the server receives digits only, as the first
        // test checks.
        Conta.type(form, R.id.cadastro_conta_cpf, cpf);
        Conta.type(form, R.id.cadastro_conta_nome, nome);
        Conta.type(form, R.id.cadastro_conta_email, email);
        // The server stores this choice as "F".
        Conta.choose(form, R.id.cadastro_conta_sexo, "Feminino");
        Conta.type(form, R.id.cadastro_conta_nascimento, "15/03/1992");
        Conta.type(form, R.id.cadastro_conta_ddd, "11");
        Conta.type(form, R.id.cadastro_conta_telefone, "912345678");
        Conta.type(form, R.id.cadastro_conta_senha, senha);
        Conta.type(form, R.id.cadastro_conta_confirma_senha, senha);
        // Ticking the terms is what enables the sign-up button, which starts disabled.
        Conta.click(form, R.id.cadastro_conta_termo_check);
    }

    /**
     * Returns the opened form together with the screen that started it, so a test can later hand
     * the result back to the chooser.
     */
    static testing.App.Aberta formulario(AppDriver driver) throws Exception {
        testing.App.Aberta escolha = Conta.pelaConta(driver);
        assertTrue("opened " + escolha.tela, escolha.tela instanceof CadastrarContaActivity);
        Conta.click(escolha.tela, R.id.cadastrar_conta_email);
        testing.App.Aberta form = testing.App.seguir(driver, escolha.tela);
        assertTrue(form.tela instanceof CadastroContaActivity);
        // An empty cadastro_facebook extra marks the e-mail path rather than a Facebook sign-up.
        assertEquals("", form.pedido.getStringExtra("cadastro_facebook"));
        return form;
    }

    @Test
    public void aNewUserSignsUpFromTheMenuAndIsSignedIn() throws Exception {
        // The fresh data holds three accounts, so a new one is stored under key "4".
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        testing.App.Aberta form = formulario(driver);
        // the form shows the fields R.array.conta_cadastro_campos_visiveis names, the button waits for the terms
        assertEquals(View.VISIBLE, form.tela.findViewById(R.id.cadastro_conta_cpf).getVisibility());
        assertEquals(View.GONE, form.tela.findViewById(R.id.cadastro_conta_cep).getVisibility());
        assertFalse(form.tela.findViewById(R.id.cadastro_conta_cadastrar).isEnabled());

        // Fills every field, then replaces the typed birth date with one chosen through the
        // picker.
        preencher(form.tela, "945.807.302-24", "Joana Ribeiro", "joana@example.com", "minhasenha");
        // the birth date comes from the date picker (the field takes no typing)
        Conta.type(form.tela, R.id.cadastro_conta_nascimento, "");
        Conta.click(form.tela, R.id.cadastro_conta_nascimento);
        DatePickerDialog picker = (DatePickerDialog) Conta.alerta();
        // Months are zero-based here: month 2 shows as 03 in the field.
        picker.updateDate(1992, 2, 15);
        Conta.ok(picker);
        assertEquals("15/03/1992", Conta.text(form.tela, R.id.cadastro_conta_nascimento));
        Conta.click(form.tela, R.id.cadastro_conta_cadastrar);

        // termina waits for the form to finish; the server log becomes the failure message.
        assertTrue(server.log.toString(), Conta.termina(form.tela));
        assertEquals(Activity.RESULT_OK, shadowOf(form.tela).getResultCode());
        JSONObject conta = server.accounts().getJSONObject("4");
        assertEquals("94580730224", conta.getString("cpf"));
        assertEquals("F", conta.getString("sexo"));
        assertEquals("1992-03-15", conta.getString("data_nascimento"));
        assertEquals("minhasenha", conta.getString("senha"));
        assertEquals("11", conta.getString("ddd"));
        // signed in: the session cookie and the client are kept, and the session knows the account
        assertTrue(Conta.cookie().startsWith(MallServer.COOKIE + "="));
        assertEquals("Joana Ribeiro", new Cliente(form.tela).getNome());

        // the chooser hands the cookie and the CPF back to the menu
        form.devolver();
        assertTrue(form.origem.isFinishing());
        Intent resultado = shadowOf(form.origem).getResultIntent();
        assertEquals(Conta.cookie(), resultado.getStringExtra("tokenUsuario"));
        assertEquals("94580730224", resultado.getStringExtra("cpfUsuario"));
    }

    @Test
    public void aCpfOrEmailAlreadyInUseShowsTheServersMessagePerField() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        testing.App.Aberta form = formulario(driver);

        // Maria's CPF and e-mail (data core.json)
        preencher(form.tela, "52998224725", "Outra Maria", "MARIA@example.com", "minhasenha");
        Conta.click(form.tela, R.id.cadastro_conta_cadastrar);

        // The reply arrives asynchronously, so the test waits for the error panel instead of
        // checking at once.
        assertTrue(AppDriver.waitFor(() -> form.tela.findViewById(R.id.cadastro_conta_layout_erros).getVisibility() == View.VISIBLE, Conta.ESPERA));
        // One line per rejected field, CPF first, each labelled and carrying the server's text.
        assertEquals("CPF: já está em uso\nE-mail: já está em uso", Conta.text(form.tela, R.id.cadastro_conta_texto_erros));
        assertFalse(form.tela.isFinishing());
        // A rejected sign-up adds no account and leaves no session cookie.
        assertEquals(3, server.accounts().length());
        assertEquals("", Conta.cookie());
    }

    @Test
    public void anEmptyRequiredFieldIsReportedByTheScreenWithoutARequest() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        testing.App.Aberta form = formulario(driver);

        // An empty name plus a mismatched confirmation gives two local errors, name first, and no
        // request is sent.
        preencher(form.tela, "15736819384", "", "nova@example.com", "minhasenha");
        Conta.type(form.tela, R.id.cadastro_conta_confirma_senha, "outrasenha");
        Conta.click(form.tela, R.id.cadastro_conta_cadastrar);

        assertEquals(View.VISIBLE, form.tela.findViewById(R.id.cadastro_conta_layout_erros).getVisibility());
        assertEquals(form.tela.getString(R.string.nome_vazio) + "\n" + form.tela.getString(R.string.senhas_nao_conferem),
                Conta.text(form.tela, R.id.cadastro_conta_texto_erros));
        assertFalse(server.log.contains("POST /conta/clientes.json"));
    }

    @Test
    public void theFirstStartShowsTheAccountTutorialThenTheSignUpChooser() throws Exception {
        MallServer server = Servers.fresh();
        Conta.dispositivo();
        // a fresh process: the configuration holder of an earlier test's application is gone
        app.model.VersionResponse.instance = null;
        AppDriver driver = new AppDriver();
        // Runs the app's start-up until home opens, waiting up to 30 seconds.
        Activity home = driver.startAppUntil(DestaquesActivity.class, 30_000);
        assertTrue("stopped at " + home, home instanceof DestaquesActivity);
        testing.App.Aberta tutorial = testing.App.seguir(driver, home);
        assertTrue("opened " + tutorial.tela, tutorial.tela instanceof InstrucoesContaActivity);
        // Home opens the tutorial with request code 3000 and, once it returns, the chooser with
        // 4000.
        assertEquals(3000, tutorial.codigo);
        assertEquals(3, ((InstrucoesContaActivity) tutorial.tela).instrucoes.size());

        // "Continuar" through the pages, "Entrar" on the last one
        for (int pagina = 0; pagina < 3 && !tutorial.tela.isFinishing(); pagina++) {
            Conta.click(tutorial.tela, br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.instrucoes_proximo);
        }
        assertTrue(tutorial.tela.isFinishing());
        tutorial.devolver();

        testing.App.Aberta escolha = testing.App.seguir(driver, home);
        assertTrue("opened " + escolha.tela, escolha.tela instanceof CadastrarContaActivity);
        assertEquals(4000, escolha.codigo);
        assertEquals(View.VISIBLE, escolha.tela.findViewById(R.id.cadastrar_conta_relative_telefone).getVisibility());

        // the form shows the password hint the start read from the configuration
        Conta.click(escolha.tela, R.id.cadastrar_conta_email);
        Activity form = testing.App.seguir(driver, escolha.tela).tela;
        assertEquals(View.VISIBLE, form.findViewById(R.id.cadastro_conta_hint_senha).getVisibility());
        // The hint follows the device language: "pt" reads hint_senha, any other reads
        // hint_senha_en.
        assertEquals(server.data.getJSONObject("configuracao").getJSONObject("clientes")
                        .getString("pt".equals(java.util.Locale.getDefault().getLanguage()) ? "hint_senha" : "hint_senha_en"),
                Conta.text(form, R.id.cadastro_conta_hint_senha));

        // "Mais tarde" on the tutorial instead: it closes and home opens no sign-up
        testing.App.Aberta depois = new testing.App.Aberta(driver.start(tutorial.pedido), home, tutorial.pedido, 3000);
        Conta.click(depois.tela, br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.instrucoes_cancelar);
        assertTrue(depois.tela.isFinishing());
        depois.devolver();
        // After a cancelled tutorial, home starts nothing further.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }
}
