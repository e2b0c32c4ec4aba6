/*
 * Tests the profile-edit screen of a signed-in customer against the server that ModuloTeste
 * creates fresh for each test. Each test signs in through entrar, taps the change-profile button
 * on the promotion list and follows to EdicaoActivity. Typing a CEP makes the screen request GET
 * /cep/<digits> and fill the address fields from the answer. Saving writes the customer record
 * under ep_clientes. The first test follows the success path through to the session's zip code;
 * the second uses an unknown CEP and a save the server refuses field by field.
 */
package zenvanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.ralratro.mobitsplaza.integradoreasypromo.R;
import br.com.ralratro.zenvanex.EdicaoActivity;
import br.com.ralratro.zenvanex.PromocoesActivity;
import br.com.ralratro.zenvanex.model.SessionManager;

/** The customer edits the profile; a CEP of 8 digits fills the address from the server's table. */
@RunWith(RobolectricTestRunner.class)
public class EdicaoTest extends ModuloTeste {

    @Test
    public void editsTheProfileWithTheAddressOfTheCep() throws Exception {
        // CPF_JOAO is a profile with no phone and no CEP, so the stored record only gains a cep
        // key if a save succeeds.
        PromocoesActivity lista = entrar(CPF_JOAO);
        Telas.clicar(lista, R.id.alterarCadastroButton);
        EdicaoActivity edicao = telas.seguir(lista, EdicaoActivity.class);
        assertEquals(View.VISIBLE, edicao.findViewById(R.id.edicaoLayout).getVisibility());
        assertEquals("João Pereira", Telas.texto(edicao, R.id.nomeEditText));
        assertFalse("the CPF is not edited", edicao.findViewById(R.id.cpfEditText).isEnabled());

        Telas.digitar(edicao, R.id.dddEditText, "11");
        Telas.digitar(edicao, R.id.telefoneEditText, "944443333");
        // The lookup answers asynchronously, so the test waits for the response before it reads
        // the fields the answer fills.
        Telas.digitar(edicao, R.id.cepEditText, "01310100");
        Telas.esperarResposta();
        assertTrue(server.log.contains("GET /cep/01310100"));
        assertEquals("Avenida", Telas.texto(edicao, R.id.tipoLogradouroEditText));
        assertEquals("Paulista", Telas.texto(edicao, R.id.logradouroEditText));
        assertEquals("Bela Vista", Telas.texto(edicao, R.id.bairroEditText));
        assertEquals("São Paulo", Telas.texto(edicao, R.id.cidadeEditText));
        // The state is a spinner selection rather than text, so it is read through
        // getSelectedItem.
        assertEquals("SP", ((Spinner) edicao.findViewById(R.id.estadoSpinner)).getSelectedItem().toString());
        assertTrue("the number is typed", edicao.findViewById(R.id.numeroEditText).isEnabled());
        Telas.digitar(edicao, R.id.numeroEditText, "1000");
        Telas.digitar(edicao, R.id.complementoEditText, "Sala 5");

        // Saving finishes EdicaoActivity, which is why voltar returns the list that opened it.
        Telas.clicar(edicao, R.id.salvarButton);
        assertEquals(lista, telas.voltar(edicao));

        JSONObject cliente = server.data.getJSONObject("ep_clientes").getJSONObject(CPF_JOAO);
        assertEquals("01310100", cliente.getString("cep"));
        assertEquals("Paulista", cliente.getString("logradouro"));
        assertEquals("1000", cliente.getString("numero"));
        assertEquals("Sala 5", cliente.getString("complemento"));
        assertEquals("SP", cliente.getString("estado"));
        assertEquals("944443333", cliente.getString("telefone"));
        // The saved CEP is also copied into the session singleton, so other screens see the new
        // zip code without a second sign-in.
        assertEquals("01310100", SessionManager.getInstance(lista).zipCode);
    }

    @Test
    public void anUnknownCepLeavesTheAddressToBeTypedAndRefusedFieldsAreShown() throws Exception {
        PromocoesActivity lista = entrar(CPF_JOAO);
        Telas.clicar(lista, R.id.alterarCadastroButton);
        EdicaoActivity edicao = telas.seguir(lista, EdicaoActivity.class);

        // This CEP is not in the server's table: the lookup is still requested, but it leaves the
        // street empty for the customer to type.
        Telas.digitar(edicao, R.id.cepEditText, "99999999");
        Telas.esperarResposta();
        assertTrue(server.log.contains("GET /cep/99999999"));
        assertEquals("", Telas.texto(edicao, R.id.logradouroEditText));

        // a phone without its area code is refused by the server, field by field
        Telas.digitar(edicao, R.id.telefoneEditText, "944443333");
        // Only the phone is filled in, so the server refuses the save. The screen shows the
        // per-field errors in atencaoLayout and stays open.
        Telas.clicar(edicao, R.id.salvarButton);
        Telas.esperarResposta();
        assertEquals(View.VISIBLE, edicao.findViewById(R.id.atencaoLayout).getVisibility());
        String erros = Telas.texto(edicao, R.id.mensagemErroTextView);
        assertTrue(erros, erros.contains("deve ser informado junto com o telefone"));
        assertTrue(erros, erros.contains("não pode ficar em branco"));
        assertFalse(edicao.isFinishing());
        // The stored customer still has no cep key, which shows the refused save wrote nothing.
        assertFalse(server.data.getJSONObject("ep_clientes").getJSONObject(CPF_JOAO).has("cep"));
    }
}
