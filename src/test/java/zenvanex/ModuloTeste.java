package zenvanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.squareup.picasso.PicassoProvider;

import br.com.ralratro.mobitsplaza.integradoreasypromo.R;
import br.com.ralratro.zenvanex.AutenticacaoActivity;
import br.com.ralratro.zenvanex.LoginActivity;
import br.com.ralratro.zenvanex.NotasActivity;
import br.com.ralratro.zenvanex.TipoEnvioNotasActivity;
import br.com.ralratro.zenvanex.PromocaoActivity;
import br.com.ralratro.zenvanex.PromocoesActivity;
import br.com.ralratro.zenvanex.model.Promocao;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/** A fresh replacement server and a signed-out module for each test, and the steps several jobs share. */
abstract class ModuloTeste {

    /** Customers of stubs/server/data/promo.json. */
    static final String CPF_MARIA = "52998224725";   // complete profile, takes part in promotion 501
    static final String CPF_JOAO = "11144477735";    // no phone nor CEP
    static final String CPF_CARLA = "12345678909";   // complete profile, takes part in nothing
    static final String CPF_NOVO = "39053344705";    // not a customer
    static final long NATAL = 501;                  // rules, question, QR code or photo, coupon printing

    MallServer server;
    Telas telas;

    @Before
    public void servidorNovo() throws Exception {
        server = Servers.fresh();
        // Android creates the manifest's providers at the start of the process; this Robolectric
        // set-up does not, and Picasso takes its Context from its provider
        Robolectric.setupContentProvider(PicassoProvider.class);
        Telas.semSessao();
        telas = new Telas();
    }

    PromocoesActivity abrirLista() throws Exception {
        PromocoesActivity lista = telas.abrir(PromocoesActivity.class, new Intent(RuntimeEnvironment.getApplication(), PromocoesActivity.class));
        assertTrue("the list loaded", AppDriver.waitFor(() -> lista.adapter != null && lista.adapter.getItemCount() > 0, Telas.ESPERA));
        return lista;
    }

    /** Signs in from the list with the CPF, through the access code e-mailed by the server. */
    PromocoesActivity entrar(String cpf) throws Exception {
        PromocoesActivity lista = abrirLista();
        Telas.clicar(lista, R.id.acessarContaButton);
        LoginActivity login = telas.seguir(lista, LoginActivity.class);
        Telas.digitar(login, R.id.cpfEditText, cpf);
        Telas.clicar(login, R.id.entrarButton);
        AutenticacaoActivity autenticacao = telas.seguir(login, AutenticacaoActivity.class);
        Telas.digitar(autenticacao, R.id.codigoEditText, Telas.codigoEnviado(server, cpf));
        Telas.clicar(autenticacao, R.id.confirmarButton);
        assertEquals(login, telas.voltar(autenticacao));
        assertEquals(lista, telas.voltar(login));
        assertEquals(View.VISIBLE, lista.findViewById(R.id.acoesAutenticadoLayout).getVisibility());
        Telas.esperarResposta();
        return lista;
    }

    /** Signs in on the CPF screen opened by itself (as PromocaoActivity opens it when standalone). */
    void entrarSemLista(String cpf) throws Exception {
        LoginActivity login = telas.abrir(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        Telas.digitar(login, R.id.cpfEditText, cpf);
        Telas.clicar(login, R.id.entrarButton);
        AutenticacaoActivity autenticacao = telas.seguir(login, AutenticacaoActivity.class);
        Telas.digitar(autenticacao, R.id.codigoEditText, Telas.codigoEnviado(server, cpf));
        Telas.clicar(autenticacao, R.id.confirmarButton);
        assertEquals(login, telas.voltar(autenticacao));
        telas.voltar(login);
    }

    /** The promotion opened by its id, as the host app opens it (CartaoIntentFactory). */
    PromocaoActivity abrirPromocaoPorId(long id) throws Exception {
        Promocao so = new Promocao();
        so.id = id;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromocaoActivity.class).putExtra("promocao", so);
        PromocaoActivity promocao = telas.abrir(PromocaoActivity.class, intent);
        assertTrue(AppDriver.waitFor(() -> promocao.promocao.isDetalhada(), Telas.ESPERA));
        Telas.esperarResposta();
        return promocao;
    }

    /** Taps the promotion's row in the list and returns its detail screen. */
    PromocaoActivity abrirPromocao(PromocoesActivity lista, long id) throws Exception {
        int posicao = -1;
        for (int i = 0; i < lista.promocoes.size(); i++) if (lista.promocoes.get(i).id == id) posicao = i;
        assertTrue("promotion " + id + " is listed", posicao >= 0);
        tocarLinha(lista.recyclerView, posicao);
        PromocaoActivity promocao = telas.seguir(lista, PromocaoActivity.class);
        Telas.esperarResposta();
        return promocao;
    }

    static Promocao promocaoDe(PromocoesActivity lista, long id) {
        for (Promocao p : lista.promocoes) if (p.id == id) return p;
        return null;
    }

    /** A tap on a RecyclerView row, as the finger gives it (the module listens to touches, not clicks). */
    static void tocarLinha(RecyclerView lista, int posicao) {
        AppDriver.tap(lista, posicao);
    }

    /** The participation lines PromocaoActivity shows, "name=value". */
    static java.util.List<String> linhasDeStatus(PromocaoActivity tela) {
        java.util.List<String> linhas = new java.util.ArrayList<>();
        ViewGroup layout = tela.findViewById(R.id.atributosPartipacaoLayout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            TextView nome = layout.getChildAt(i).findViewById(R.id.nomeTextView);
            TextView valor = layout.getChildAt(i).findViewById(R.id.valorTextView);
            if (nome != null && valor != null) linhas.add(nome.getText() + "=" + valor.getText());
        }
        return linhas;
    }

    TipoEnvioNotasActivity novaNota(NotasActivity notas) throws Exception {
        shadowOf(notas).clickMenuItem(R.id.action_adicionar);
        TipoEnvioNotasActivity envio = telas.seguir(notas, TipoEnvioNotasActivity.class);
        assertEquals(View.VISIBLE, envio.findViewById(R.id.tipo_envio_nota_wrapper_layout).getVisibility());
        return envio;
    }

    /** The screen that sent the receipt goes back to the list it came from. */
    static Intent esperarVolta(TipoEnvioNotasActivity envio) {
        Intent[] volta = {Telas.proximaTela()};
        assertEquals(NotasActivity.class.getName(), volta[0].getComponent().getClassName());
        return volta[0];
    }

    static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
