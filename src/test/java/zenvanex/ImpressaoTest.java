/*
 * Tests coupon printing for a customer who has one approved receipt in promotion NATAL.
 * telaDoCodigo signs in, opens the promotion, waits for its print button and passes the
 * instructions. It returns the printer-code screen with its print button still disabled. Each test
 * then types a code and taps print. A known code records one job in ep_impressoes and opens a
 * success screen whose lines come from the server; an unknown code brings up a dialog and records
 * nothing.
 */
package zenvanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.ralratro.mobitsplaza.integradoreasypromo.R;
import br.com.ralratro.zenvanex.CodigoImpressaoActivity;
import br.com.ralratro.zenvanex.InstrucaoImpressaoActivity;
import br.com.ralratro.zenvanex.PromocaoActivity;
import br.com.ralratro.zenvanex.PromocoesActivity;
import br.com.ralratro.zenvanex.SucessoImpressaoActivity;
import stubs.host.AppDriver;

/** Printing: the coupons of the approved receipts go to the printer whose code is typed. */
@RunWith(RobolectricTestRunner.class)
public class ImpressaoTest extends ModuloTeste {

    @Test
    public void printsTheCouponsOnThePrinterOfTheCode() throws Exception {
        CodigoImpressaoActivity codigo = telaDoCodigo();
        // The code is typed in lower case, but the stored job holds it in upper case, so letter
        // case does not stop the match.
        Telas.digitar(codigo, R.id.codigoImpressora, "totem-praca-01");
        Telas.clicar(codigo, R.id.botaoImprimir);

        SucessoImpressaoActivity sucesso = telas.seguir(codigo, SucessoImpressaoActivity.class);
        assertEquals("Mensagem", sucesso.promocao.impressao.get(0).nome);
        // The first attribute on the success screen is the message naming the printer and the
        // number of coupons sent.
        assertEquals("1 cupom enviado para a impressora Totem da Praça de Alimentação.", sucesso.promocao.impressao.get(0).valor);
        JSONArray impressoes = server.data.getJSONArray("ep_impressoes");
        assertEquals(1, impressoes.length());
        assertEquals("TOTEM-PRACA-01", impressoes.getJSONObject(0).getString("impressora"));
        // The quantity is one because this customer has one approved receipt.
        assertEquals(1, impressoes.getJSONObject(0).getInt("quantidade"));
        // The whole attribute list is the failure message, so a miss shows every line actually
        // received.
        assertTrue(sucesso.promocao.impressao.toString(), containsLine(sucesso, "Cupons impressos", "1"));
    }

    @Test
    public void aWrongPrinterCodeIsRefusedAndNothingIsPrinted() throws Exception {
        CodigoImpressaoActivity codigo = telaDoCodigo();
        Telas.digitar(codigo, R.id.codigoImpressora, "TOTEM-XYZ");
        Telas.clicar(codigo, R.id.botaoImprimir);
        // The refusal arrives asynchronously, so the test waits before it reads the dialog.
        Telas.esperarResposta();

        assertEquals("Impressora não encontrada. Confira o código exibido na impressora.", Telas.textoDialogo());
        assertFalse(codigo.isFinishing());
        assertEquals(0, server.data.getJSONArray("ep_impressoes").length());
    }

    /** Maria (one approved receipt, so one coupon) goes from the promotion to the printer's code. */
    private CodigoImpressaoActivity telaDoCodigo() throws Exception {
        PromocoesActivity lista = entrar(CPF_MARIA);
        PromocaoActivity promocao = abrirPromocao(lista, NATAL);
        // The print button is only added once the promotion's data has loaded, so findViewById
        // returns null until then; waitFor polls up to Telas.ESPERA.
        assertTrue(AppDriver.waitFor(() -> promocao.findViewById(R.id.imprimirButton) != null, Telas.ESPERA));
        Telas.clicar(promocao, R.id.imprimirButton);
        InstrucaoImpressaoActivity instrucao = telas.seguir(promocao, InstrucaoImpressaoActivity.class);
        Telas.clicar(instrucao, R.id.continuarButton);
        CodigoImpressaoActivity codigo = telas.seguir(instrucao, CodigoImpressaoActivity.class);
        // The print button stays disabled while the code field is empty.
        assertFalse("nothing typed yet", codigo.findViewById(R.id.botaoImprimir).isEnabled());
        return codigo;
    }

    /**
     * Scans the success screen's print attributes and returns true on the first entry whose name
     * and value both match exactly; an empty list gives false.
     */
    private static boolean containsLine(SucessoImpressaoActivity tela, String nome, String valor) {
        for (br.com.ralratro.zenvanex.model.AtributoParticipacao a : tela.promocao.impressao) {
            if (nome.equals(a.nome) && valor.equals(a.valor)) return true;
        }
        return false;
    }
}
