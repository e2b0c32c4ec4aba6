/*
 * Robolectric tests that drive the loyalty intro, the programme screen and the screens around them
 * against a MallServer stub. They check both what the UI shows and what the stub logged and
 * stored. Every test starts from Servers.fresh(), and most open the intro through
 * Fidelidade.intro, reaching the programme with participar, which ProgramaTest reuses. Screens
 * opened for a result come back as testing.App.Aberta: the test lets the screen set its result,
 * calls devolver(), then asserts how the opener reacted. Waits on asynchronous work go through
 * AppDriver.waitFor, bounded by Fidelidade.ESPERA.
 */
package loyalty;

import static loyalty.Fidelidade.ESPERA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import app.adapters.CouponListAdapter;
import app.adapters.ModalityAdapter;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.ralratro.mobitsplaza.AceiteRegulamentoFidelidadeActivity;
import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.ConhecaFidelidadeActivity;
import br.com.ralratro.mobitsplaza.InstrucoesMigracaoActivity;
import br.com.ralratro.mobitsplaza.LoginFidelidadeActivity;
import br.com.ralratro.mobitsplaza.MeusDadosFidelidadeFragment;
import br.com.ralratro.mobitsplaza.ProgramaDeFidelidadeActivity;
import br.com.ralratro.mobitsplaza.ancar.DestaquesActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import app.session.AccountStorage;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/** Joining the loyalty programme from home's card, accepting its rules, and the paths around them. */
@RunWith(RobolectricTestRunner.class)
public class ParticiparTest {

    /** Taps "Quero participar" and opens the programme screen the join leads to. */
    static ProgramaDeFidelidadeActivity participar(AppDriver driver, LoginFidelidadeActivity intro) throws Exception {
        // Clicking join for an account the server accepts makes the intro open the programme
        // screen and finish itself, which the two assertions below require.
        intro.findViewById(R.id.fidelidade_botao_participar).performClick();
        // driver.follow returns the activity intro went on to, waiting no longer than ESPERA; the
        // instanceof check fails if something else, or nothing, opened.
        Activity aberta = driver.follow(intro, ESPERA);
        assertTrue("opened " + aberta, aberta instanceof ProgramaDeFidelidadeActivity);
        assertTrue(intro.isFinishing());
        return (ProgramaDeFidelidadeActivity) aberta;
    }

    /**
     * Account "3" joins through the participar endpoint and gets the classico plan, then must
     * accept the rules before MEUS_DADOS shows its balance.
     */
    @Test
    public void joiningAndAcceptingTheRulesShowsTheBalance() throws Exception {
        MallServer server = Servers.fresh();
        Fidelidade.entrar(server, "3");
        AppDriver driver = new AppDriver();
        ProgramaDeFidelidadeActivity programa = participar(driver, Fidelidade.intro(driver));
        assertTrue(server.log.contains("POST /fidelidade/participar.json"));
        // The stub's stored record for account "3" is read back, so this checks what the join
        // request made the server keep, not only what the UI shows.
        assertEquals("classico", server.data.getJSONObject("fidelidade").getJSONObject("3").getString("codigo_modalidade"));

        // rules not accepted yet: the programme asks for them first
        testing.App.Aberta regras = Fidelidade.seguir(driver, programa);
        assertTrue(regras.tela instanceof AceiteRegulamentoFidelidadeActivity);
        assertEquals(104, regras.codigo);
        regras.tela.findViewById(R.id.fidelidade_botao_aceitar).performClick();
        // Accepting finishes the rules screen asynchronously, so the test waits for isFinishing
        // before reading the result code set with it.
        assertTrue(AppDriver.waitFor(regras.tela::isFinishing, ESPERA));
        assertEquals(Activity.RESULT_OK, shadowOf(regras.tela).getResultCode());
        regras.devolver();
        // With RESULT_OK the programme stays open; in the refusal test, RESULT_CANCELED makes it
        // finish instead.
        assertFalse(programa.isFinishing());
        assertTrue(server.data.getJSONObject("fidelidade").getJSONObject("3").getBoolean("regulamento_aceito"));
        // Acceptance is checked twice: on the server record and in the JSON Fidelidade.guardado()
        // returns.
        assertTrue(Fidelidade.guardado().getBoolean("regulamento_aceito"));

        // my data: Ana's 40 points in the "Clássico" plan
        Fragment meusDados = programa.getSupportFragmentManager().findFragmentByTag("MEUS_DADOS");
        assertTrue(meusDados instanceof MeusDadosFidelidadeFragment);
        // The balance arrives after the fragment is shown, hence the wait; plano and nome are
        // asserted only after the balance has arrived.
        assertTrue(AppDriver.waitFor(() -> "40".equals(((MeusDadosFidelidadeFragment) meusDados).saldo.getText().toString()), ESPERA));
        assertEquals("Clássico", ((MeusDadosFidelidadeFragment) meusDados).plano.getText().toString());
        assertEquals("Olá, Ana Lima", ((MeusDadosFidelidadeFragment) meusDados).nome.getText().toString());
        assertEquals("classico", Fidelidade.guardado().getString("codigo_modalidade"));
    }

    /**
     * A cookie stored under "fidelidade"/"cookie_fidelidade" before the first start is offered for
     * migration from home, and it becomes the account cookie once the terms box is ticked and
     * Próximo pressed.
     */
    @Test
    public void aLoyaltySessionLeftByAnEarlierAppMovesToTheMallAccountOnceItsTermsAreAccepted() throws Exception {
        MallServer server = Servers.fresh();
        // openSession's string is cut at the first semicolon, so "a=b; Path=/" would leave "a=b";
        // that same string is expected back from AccountStorage at the end.
        String cookie = server.openSession("1").split(";")[0];
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the cookie is in place before DestaquesActivity
        // starts.
        app.getSharedPreferences("fidelidade", Context.MODE_PRIVATE).edit().putString("cookie_fidelidade", cookie).commit();
        AppDriver driver = new AppDriver();
        // the first start: home asks first
        DestaquesActivity home = (DestaquesActivity) driver.start(new Intent(app, DestaquesActivity.class));
        testing.App.Aberta migracao = Fidelidade.seguir(driver, home);
        assertTrue("opened " + migracao.tela, migracao.tela instanceof InstrucoesMigracaoActivity);
        // "Próximo" only once the terms box is ticked
        View proximo = migracao.tela.findViewById(R.id.instrucao_migracao_proximo);
        assertFalse(proximo.isEnabled());
        migracao.tela.findViewById(R.id.instrucao_migracao_termo_check).performClick();
        assertTrue(proximo.isEnabled());
        proximo.performClick();
        // The migration screen reports RESULT_OK; after devolver() the moved cookie is readable
        // through AccountStorage from home.
        assertEquals(Activity.RESULT_OK, shadowOf(migracao.tela).getResultCode());
        migracao.devolver();
        assertEquals(cookie, AccountStorage.getAccountCookie(home));
    }

    /**
     * Refusing returns RESULT_CANCELED, which closes the programme without any accept request,
     * leaving regulamento_aceito false on the server.
     */
    @Test
    public void refusingTheRulesClosesTheProgramme() throws Exception {
        MallServer server = Servers.fresh();
        Fidelidade.entrar(server, "3");
        AppDriver driver = new AppDriver();
        ProgramaDeFidelidadeActivity programa = participar(driver, Fidelidade.intro(driver));
        testing.App.Aberta regras = Fidelidade.seguir(driver, programa);
        regras.tela.findViewById(R.id.fidelidade_botao_recusar).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(regras.tela).getResultCode());
        regras.devolver();
        assertTrue(programa.isFinishing());
        assertFalse(server.log.contains("POST /fidelidade/aceitar.json"));
        assertFalse(server.data.getJSONObject("fidelidade").getJSONObject("3").getBoolean("regulamento_aceito"));
    }

    /**
     * Account "1" already has the rules accepted, so joining stores the ouro plan and the
     * programme never starts the rules screen.
     */
    @Test
    public void aMemberOnANewDeviceIsLetInWithoutJoiningAgain() throws Exception {
        MallServer server = Servers.fresh();
        Fidelidade.entrar(server, "1");
        AppDriver driver = new AppDriver();
        ProgramaDeFidelidadeActivity programa = participar(driver, Fidelidade.intro(driver));
        // 208: already a member (rules accepted), nothing asked
        assertEquals("ouro", Fidelidade.guardado().getString("codigo_modalidade"));
        Intent iniciada;
        // getNextStartedActivity removes each intent it returns and gives null once the queue is
        // empty, so the loop checks every activity the programme started.
        while ((iniciada = shadowOf(programa).getNextStartedActivity()) != null) {
            assertFalse(AceiteRegulamentoFidelidadeActivity.class.getName().equals(iniciada.getComponent().getClassName()));
        }
        assertEquals(1, server.data.getJSONObject("fidelidade").length());
    }

    /**
     * Account "2" has no CPF: the join click brings an alert instead of leaving the intro, and no
     * record "2" is created.
     */
    @Test
    public void withoutACpfTheServerRefusesTheJoin() throws Exception {
        MallServer server = Servers.fresh();
        Fidelidade.entrar(server, "2");
        AppDriver driver = new AppDriver();
        LoginFidelidadeActivity intro = Fidelidade.intro(driver);
        intro.findViewById(R.id.fidelidade_botao_participar).performClick();
        Dialog alerta = Fidelidade.alerta();
        assertNotNull(alerta);
        assertEquals("Informe seu CPF em Minha Conta para participar do programa de fidelidade.", Fidelidade.mensagem(alerta));
        assertFalse(intro.isFinishing());
        assertFalse(server.data.getJSONObject("fidelidade").has("2"));
    }

    @Test
    public void whereTheManifestSaysGuestTheJoinNeedsNoCpf() throws Exception {
        // This is the same account "2" as the CPF test, so the success here comes from the
        // manifest change alone.
        MallServer server = Servers.fresh();
        Fidelidade.entrar(server, "2");
        // the intro's TIPO_PARTICIPACAO_FIDELIDADE meta-data set to the guest way (R.integer.fidelidade_participar_convidado)
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The package info is changed in place before Fidelidade.intro starts the activity, so
        // LoginFidelidadeActivity finds the guest value in its meta-data.
        for (android.content.pm.ActivityInfo a : shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).activities) {
            if (a.name.equals(LoginFidelidadeActivity.class.getName())) {
                a.metaData.putInt("TIPO_PARTICIPACAO_FIDELIDADE", app.getResources().getInteger(R.integer.fidelidade_participar_convidado));
            }
        }
        AppDriver driver = new AppDriver();
        participar(driver, Fidelidade.intro(driver));
        assertTrue(server.log.contains("POST /fidelidade/convidado.json"));
        assertFalse(server.log.contains("POST /fidelidade/participar.json"));
        assertEquals("convidado", Fidelidade.guardado().getString("codigo_modalidade"));
    }

    @Test
    public void theIntroShowsTheModalitiesAndATapListsTheTappedOnesCoupons() throws Exception {
        // No Fidelidade.entrar here: the intro's Conheça button opens ConhecaFidelidadeActivity,
        // which fetches the modality coupons from the v2 API.
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        LoginFidelidadeActivity intro = Fidelidade.intro(driver);
        Fidelidade.limpar(intro);
        intro.findViewById(R.id.fidelidade_botao_conheca).performClick();
        Activity conheca = driver.follow(intro, ESPERA);
        assertTrue("opened " + conheca, conheca instanceof ConhecaFidelidadeActivity);
        RecyclerView modalidades = conheca.findViewById(R.id.modalidades_recycle_view);
        RecyclerView cupons = conheca.findViewById(R.id.cupons_modalidades_recycler_view);
        // The coupon list's adapter is set only once the fetch completes, so the counts are read
        // after this wait.
        assertTrue(AppDriver.waitFor(() -> cupons.getAdapter() != null, ESPERA));
        // a carousel of the three modalities, the first one's coupons shown, none to take yet
        assertEquals(3, modalidades.getAdapter().getItemCount());
        assertEquals(1, cupons.getAdapter().getItemCount());
        assertEquals("Pipoca grátis", ((CouponListAdapter) cupons.getAdapter()).coupons.get(0).nome);
        assertFalse(((CouponListAdapter) cupons.getAdapter()).selectable);
        assertTrue(server.log.contains("GET /api/v2/fidelidade/cupons_modalidades.json"));

        // a tap on the second modality selects it and lists its two coupons
        AppDriver.tap(modalidades, 1);
        assertTrue("the second modality's coupons", AppDriver.waitFor(
                () -> ((ModalityAdapter) modalidades.getAdapter()).selectedPosition == 1 && cupons.getAdapter().getItemCount() == 2, ESPERA));
        assertEquals("10% no café", ((CouponListAdapter) cupons.getAdapter()).coupons.get(1).nome);
    }

    @Test
    public void signedOutTheIntroAsksForAnAccount() throws Exception {
        // Without Fidelidade.entrar, the join click sends no participar request and goes to
        // CadastrarContaActivity instead.
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        // the account screen's Facebook button needs the SDK the device starts with the app
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class,
                RuntimeEnvironment.getApplication().getPackageName() + ".FacebookInitProvider");
        LoginFidelidadeActivity intro = Fidelidade.intro(driver);
        Fidelidade.limpar(intro);
        intro.findViewById(R.id.fidelidade_botao_participar).performClick();
        testing.App.Aberta conta = Fidelidade.seguir(driver, intro);
        assertTrue(conta.tela instanceof CadastrarContaActivity);
        // getIntExtra falls back to 0 when index_tela is absent, so a missing extra fails this
        // check as well as a wrong value.
        assertEquals(102, conta.pedido.getIntExtra("index_tela", 0));
        assertEquals(101, conta.codigo);
        assertFalse(server.log.contains("POST /fidelidade/participar.json"));
    }
}
