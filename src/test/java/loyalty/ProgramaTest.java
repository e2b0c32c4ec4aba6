/*
 * Robolectric tests of a member's programme screen, run against a fresh MallServer stub with
 * account "1" joined through ParticiparTest.participar. Three helpers carry the shared steps:
 * programa reaches the screen, meusDados waits for MEUS_DADOS to show a given balance, and aba
 * switches tabs by tag and returns the visible fragment. The tests then follow buttons into the
 * card, statement, coupon and receipt screens. They assert both the text shown and the stub's
 * effects, such as the balance dropping after a coupon is issued. Balances rest on the stub's
 * data: 312 by default, 342 once receipts are added.
 */
package loyalty;

import static loyalty.Fidelidade.ESPERA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import adapters.BenefitsAdapter;
import app.session.AccountStorage;
import app.adapters.CouponListAdapter;
import app.adapters.ModalityAdapter;
import br.com.ralratro.mobitsplaza.CupomActivity;
import br.com.ralratro.mobitsplaza.ExtratoFidelidadeActivity;
import br.com.ralratro.mobitsplaza.ListarCuponsFidelidadeFragment;
import br.com.ralratro.mobitsplaza.ListarNotasActivity;
import br.com.ralratro.mobitsplaza.TipoEnvioNotasActivity;
import br.com.ralratro.mobitsplaza.MeuCartaoActivity;
import br.com.ralratro.mobitsplaza.MeusDadosFidelidadeFragment;
import br.com.ralratro.mobitsplaza.ProgramaDeFidelidadeActivity;
import br.com.ralratro.mobitsplaza.VerCupomActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/** A member's programme: balance, card and statement; benefits; the modality coupons and what spending points does. */
@RunWith(RobolectricTestRunner.class)
public class ProgramaTest {

    /** Maria (a member, rules accepted) reaches her programme from home on this device. */
    static ProgramaDeFidelidadeActivity programa(AppDriver driver, MallServer server) throws Exception {
        // Account "1" is a member with the rules already accepted, so participar lands on the
        // programme with no rules screen in between.
        Fidelidade.entrar(server, "1");
        ProgramaDeFidelidadeActivity programa = ParticiparTest.participar(driver, Fidelidade.intro(driver));
        Fidelidade.limpar(programa);
        return programa;
    }

    /**
     * The failure message is built before the wait, so on timeout it shows the balance text as it
     * was on entry, not the last one seen.
     */
    static MeusDadosFidelidadeFragment meusDados(ProgramaDeFidelidadeActivity programa, String saldo) {
        Fragment f = programa.getSupportFragmentManager().findFragmentByTag("MEUS_DADOS");
        assertTrue(f instanceof MeusDadosFidelidadeFragment);
        MeusDadosFidelidadeFragment dados = (MeusDadosFidelidadeFragment) f;
        assertTrue("balance " + dados.saldo.getText(), AppDriver.waitFor(() -> saldo.equals(dados.saldo.getText().toString()), ESPERA));
        return dados;
    }

    /** Switches to the tab (as its tap does: Robolectric's TabHost keeps no tab views to tap) and answers its fragment once shown. */
    static Fragment aba(ProgramaDeFidelidadeActivity programa, String tag) {
        programa.tabHost.setCurrentTabByTag(tag);
        // A one-element array lets the lambda, which may capture only effectively final locals,
        // hand the found fragment out; isVisible is also required, since a fragment found by tag
        // may not be shown yet.
        Fragment[] f = new Fragment[1];
        assertTrue(AppDriver.waitFor(() -> (f[0] = programa.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && f[0].isVisible(), ESPERA));
        return f[0];
    }

    @Test
    public void balanceCardAndStatement() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        ProgramaDeFidelidadeActivity programa = programa(driver, server);

        // 250 points held before + 62 from the approved receipt
        MeusDadosFidelidadeFragment dados = meusDados(programa, "312");
        assertEquals("Ouro", dados.plano.getText().toString());
        // tituloAviso is filled after the balance, so it has its own wait; with the default data
        // it reads "Envie suas notas", while the expiry test gets "Pontos a expirar".
        assertTrue(AppDriver.waitFor(() -> "Envie suas notas".equals(dados.tituloAviso.getText().toString()), ESPERA));

        programa.findViewById(R.id.fidelidade_botao_meu_cartao).performClick();
        Activity cartao = driver.follow(programa, ESPERA);
        assertTrue("opened " + cartao, cartao instanceof MeuCartaoActivity);
        assertEquals("Ouro", Fidelidade.texto(cartao.getWindow().getDecorView(), R.id.meu_cartao_plano));
        assertEquals("Maria Souza", Fidelidade.texto(cartao.getWindow().getDecorView(), R.id.meu_cartao_titular));
        assertEquals("52998224725", Fidelidade.texto(cartao.getWindow().getDecorView(), R.id.meu_cartao_cpf));
        assertEquals("02/03/2027", Fidelidade.texto(cartao.getWindow().getDecorView(), R.id.meu_cartao_validade));

        programa.findViewById(R.id.fidelidade_botao_extrato).performClick();
        Activity extrato = driver.follow(programa, ESPERA);
        assertTrue("opened " + extrato, extrato instanceof ExtratoFidelidadeActivity);
        // The statement rows are built after the screen opens, so the test waits for the layout
        // before counting its two children.
        assertTrue(AppDriver.waitFor(() -> extrato.findViewById(R.id.fidelidade_layout_extrato) != null, ESPERA));
        LinearLayout linhas = extrato.findViewById(R.id.fidelidade_layout_extrato);
        assertEquals(2, linhas.getChildCount());
        assertEquals("Nota fiscal Cantina da Praça", Fidelidade.texto(linhas.getChildAt(0), R.id.fidelidade_extrato_item));
        // Each row pairs the receipt date with an expiry twelve months later, the same rule the
        // expiry test relies on.
        assertEquals("28/11/2026 | Expira em 28/11/2027", Fidelidade.texto(linhas.getChildAt(0), R.id.fidelidade_extrato_data));
        assertEquals("62", Fidelidade.texto(linhas.getChildAt(0), R.id.fidelidade_extrato_pontos));
        assertEquals("Saldo inicial", Fidelidade.texto(linhas.getChildAt(1), R.id.fidelidade_extrato_item));
        // Final balance equals total earned minus total used: 312 - 0 = 312.
        assertEquals("312", Fidelidade.texto(extrato.getWindow().getDecorView(), R.id.fidelidade_saldo_final));
        assertEquals("312", Fidelidade.texto(extrato.getWindow().getDecorView(), R.id.fidelidade_total_acumulado));
        assertEquals("0", Fidelidade.texto(extrato.getWindow().getDecorView(), R.id.fidelidade_total_utilizado));
    }

    @Test
    public void benefitsOfTheMembersModalityAndTheLoyaltyCoupons() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        ProgramaDeFidelidadeActivity programa = programa(driver, server);
        Fragment beneficios = aba(programa, "BENEFICIOS");
        ListView lista = beneficios.requireView().findViewById(android.R.id.list);
        // The ListView gets its BenefitsAdapter only after the load, so the wait checks the
        // adapter's type, not just its presence.
        assertTrue(AppDriver.waitFor(() -> lista.getAdapter() instanceof BenefitsAdapter, ESPERA));
        BenefitsAdapter adapter = (BenefitsAdapter) lista.getAdapter();
        assertEquals(2, adapter.categories.size());
        assertEquals("Estacionamento", adapter.categories.get(0).category);
        // Ouro: its own benefits too ("Vaga preferencial" is only for Ouro)
        assertEquals("Vaga preferencial", adapter.categories.get(0).benefits.get(1).titulo);
        assertEquals(2, adapter.categories.get(1).benefits.size());

        // the next tab: the coupons paid with loyalty points
        ListarCuponsFidelidadeFragment cupons = (ListarCuponsFidelidadeFragment) aba(programa, "CUPONS_FIDELIDADE");
        // cupons.adapter becomes non-null once the coupons load; cupons.cupons is read only after
        // that.
        assertTrue(AppDriver.waitFor(() -> cupons.adapter != null, ESPERA));
        assertEquals(1, cupons.cupons.size());
        assertEquals("Pipoca grátis", cupons.cupons.get(0).nome);
    }

    @Test
    public void modalityCouponsOpenAndSpendingPointsLowersTheBalance() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        ProgramaDeFidelidadeActivity programa = programa(driver, server);
        meusDados(programa, "312");
        Fragment cupons = aba(programa, "CUPONS_BENEFICIOS_FIDELIDADE");
        View raiz = cupons.requireView();
        RecyclerView modalidades = raiz.findViewById(R.id.modalidades_recycle_view);
        RecyclerView lista = raiz.findViewById(R.id.cupons_modalidades_recycler_view);
        // Two items is Ouro's coupon count (the first modality lists one), so the wait passes only
        // once the list shows the member's modality.
        assertTrue(AppDriver.waitFor(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == 2, ESPERA));
        // the carousel starts on the member's modality (Ouro), unlocked, with its notice
        assertEquals(3, modalidades.getAdapter().getItemCount());
        // Position 1 is Ouro; position 0 is Clássico, the one the locked-coupons test taps.
        assertEquals(1, ((ModalityAdapter) modalidades.getAdapter()).selectedPosition);
        assertTrue(((CouponListAdapter) lista.getAdapter()).selectable);
        assertTrue(Fidelidade.mostra(raiz, "Você é cliente Ouro"));

        // the 100-point popcorn coupon, issued from there
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 1920);
        lista.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity aberta = driver.follow(programa, ESPERA);
        assertTrue("opened " + aberta, aberta instanceof VerCupomActivity);
        assertTrue(AppDriver.waitFor(() -> aberta.findViewById(R.id.resgatar_cupom) != null, ESPERA));
        aberta.findViewById(R.id.resgatar_cupom).performClick();
        // Redeeming asks for confirmation in an AlertDialog; its positive button issues the coupon
        // and leads from VerCupomActivity to CupomActivity.
        Dialog pergunta = ShadowDialog.getLatestDialog();
        assertNotNull(pergunta);
        ((AlertDialog) pergunta).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(driver.follow(aberta, ESPERA) instanceof CupomActivity);

        // back on my data, refreshed: 312 - 100
        aba(programa, "MEUS_DADOS");
        // The refresh button reloads the data; meusDados then waits for 212.
        programa.findViewById(R.id.fidelidade_botao_atualizar_dados).performClick();
        meusDados(programa, "212");
    }

    /**
     * Once the server drops the session, opening the statement shows the expired-session alert,
     * clears the stored cookie and adds no statement fragment.
     */
    @Test
    public void anExpiredSessionSignsOutFromTheStatement() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        ProgramaDeFidelidadeActivity programa = programa(driver, server);
        meusDados(programa, "312");
        // the server forgets the session (expired) while the app still holds its cookie
        String cookie = AccountStorage.getAccountCookie(programa);
        // closeSession gets the part after the first '=', the value of a name=value cookie; if
        // there is no '=', indexOf gives -1 and substring(0) passes the whole string.
        server.closeSession(cookie.substring(cookie.indexOf('=') + 1));

        programa.findViewById(R.id.fidelidade_botao_extrato).performClick();
        Activity extrato = driver.follow(programa, ESPERA);
        assertTrue("opened " + extrato, extrato instanceof ExtratoFidelidadeActivity);
        Dialog alerta = Fidelidade.alerta();
        assertNotNull(alerta);
        assertEquals(extrato.getString(R.string.erro_sessao_expirada), Fidelidade.mensagem(alerta));
        // After the sign-out, AccountStorage returns an empty string, not null.
        assertEquals("", AccountStorage.getAccountCookie(extrato));
        assertEquals(null, ((ExtratoFidelidadeActivity) extrato).getSupportFragmentManager().findFragmentById(R.id.extrato_frag));
    }

    @Test
    public void receiptPointsLastTwelveMonthsAndTheSoonToExpireAreAnnounced() throws Exception {
        MallServer server = Servers.fresh();
        // two more approved receipts of Maria's: one 350 days old (15 days left), one 400 days old (expired)
        java.time.LocalDate hoje = java.time.LocalDate.now();
        // The receipts are appended to account "1"'s array before programa runs, so the first load
        // already has them; their dates are relative to today, so the twelve-month window holds
        // whenever the test runs.
        server.data.getJSONObject("recibos").getJSONArray("1")
                .put(new org.json.JSONObject().put("id", 7990).put("status", "aprovado").put("pontos", 30).put("loja", "Zoom Calçados")
                        .put("data", hoje.minusDays(350).toString()).put("avaliada_em", hoje.minusDays(350).toString()))
                .put(new org.json.JSONObject().put("id", 7991).put("status", "aprovado").put("pontos", 20).put("loja", "Zoom Calçados")
                        .put("data", hoje.minusDays(400).toString()).put("avaliada_em", hoje.minusDays(400).toString()));
        AppDriver driver = new AppDriver();
        ProgramaDeFidelidadeActivity programa = programa(driver, server);

        // 342 = 312 + 30: the 350-day receipt still counts, while the 400-day one is past twelve
        // months and its 20 points are left out.
        MeusDadosFidelidadeFragment dados = meusDados(programa, "342");
        assertEquals("30", dados.saldoExpirar.getText().toString());
        // The expected date is the receipt date plus 12 months in dd/MM/yyyy, taken from the same
        // today as the receipts.
        String expira = hoje.minusDays(350).plusMonths(12).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        assertEquals(expira, dados.dataExpiracao.getText().toString());
        // The notice switches to the expiry text only after the balance loads, hence the separate
        // wait.
        assertTrue(AppDriver.waitFor(() -> "Pontos a expirar".equals(dados.tituloAviso.getText().toString()), ESPERA));
        assertEquals("30 pontos expiram em " + expira + ".", dados.textoAviso.getText().toString());
    }

    @Test
    public void theProgrammesButtonsOpenTheReceiptsWithTheReaderKey() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        ProgramaDeFidelidadeActivity programa = programa(driver, server);
        meusDados(programa, "312");
        // the reader's key comes with the programme's settings
        assertTrue(AppDriver.waitFor(() -> "leitor-nfce-local".equals(programa.chaveLeitorMobile), ESPERA));
        Fidelidade.limpar(programa);
        programa.findViewById(R.id.ultimas_notas_button).performClick();
        // getNextStartedActivityForResult also gives the request code: the receipts list is opened
        // for a result with 103, while the new-receipt screen below is a plain start.
        org.robolectric.shadows.ShadowActivity.IntentForResult notas = org.robolectric.Shadows.shadowOf(programa).getNextStartedActivityForResult();
        assertEquals(ListarNotasActivity.class.getName(), notas.intent.getComponent().getClassName());
        assertEquals(103, notas.requestCode);
        assertEquals("leitor-nfce-local", notas.intent.getStringExtra("chave_leitor_mobile"));
        Fidelidade.limpar(programa);
        programa.findViewById(R.id.nova_nota_button).performClick();
        android.content.Intent nova = org.robolectric.Shadows.shadowOf(programa).getNextStartedActivity();
        assertEquals(TipoEnvioNotasActivity.class.getName(), nova.getComponent().getClassName());
        assertEquals("leitor-nfce-local", nova.getStringExtra("chave_leitor_mobile"));
    }

    /**
     * Tapping Clássico, a modality other than the member's, shows its one coupon unselectable and
     * a prompt to exchange points.
     */
    @Test
    public void anotherModalitysCouponsAreLocked() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        ProgramaDeFidelidadeActivity programa = programa(driver, server);
        View raiz = aba(programa, "CUPONS_BENEFICIOS_FIDELIDADE").requireView();
        RecyclerView modalidades = raiz.findViewById(R.id.modalidades_recycle_view);
        RecyclerView lista = raiz.findViewById(R.id.cupons_modalidades_recycler_view);
        assertTrue(AppDriver.waitFor(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == 2, ESPERA));

        // a tap on "Clássico" in the carousel
        modalidades.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        modalidades.layout(0, 0, 1080, modalidades.getMeasuredHeight());
        View classico = modalidades.findViewHolderForAdapterPosition(0).itemView;
        // The tap point is the centre of item 0 in the carousel's coordinates: left plus half the
        // width, top plus half the height.
        float x = classico.getLeft() + classico.getWidth() / 2f;
        float y = classico.getTop() + classico.getHeight() / 2f;
        long agora = android.os.SystemClock.uptimeMillis();
        // A DOWN, then an UP 50 ms later at the same point, forms a tap that reaches the item
        // through the RecyclerView's own touch dispatch.
        modalidades.dispatchTouchEvent(android.view.MotionEvent.obtain(agora, agora, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        modalidades.dispatchTouchEvent(android.view.MotionEvent.obtain(agora, agora + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // The selection moves to 0 and the list drops to Clássico's single coupon; both are
        // awaited together.
        assertTrue(AppDriver.waitFor(() -> ((ModalityAdapter) modalidades.getAdapter()).selectedPosition == 0
                && lista.getAdapter().getItemCount() == 1, ESPERA));
        assertFalse(((CouponListAdapter) lista.getAdapter()).selectable);
        assertTrue(Fidelidade.mostra(raiz, "Troque seus pontos por cupons"));
    }
}
