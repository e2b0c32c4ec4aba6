/*
 * Tests the receipts of promotion NATAL for CPF_MARIA. abrirNotas signs in from the list and
 * reaches NotasActivity, and novaNota opens the send-type screen. On the QR path, the test catches
 * the reader intent and answers with a ParcelItem holding the text read. An NF-e URL is stored,
 * approved and listed first. Any other URL brings up a toast and stores nothing. A third test
 * empties the server's sessions mid-flow to check that the expired-session dialog signs the
 * customer out and hands off to the mall's sign-up screen.
 */
package zenvanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.parcel.ParcelItem;
import br.com.ralratro.mobitsplaza.integradoreasypromo.R;
import br.com.ralratro.zenvanex.BarcodeActivity;
import br.com.ralratro.zenvanex.InstrucoesActivity;
import br.com.ralratro.zenvanex.NotasActivity;
import br.com.ralratro.zenvanex.PromocaoActivity;
import br.com.ralratro.zenvanex.PromocoesActivity;
import br.com.ralratro.zenvanex.TipoEnvioNotasActivity;
import br.com.ralratro.zenvanex.model.Nota;
import stubs.host.AppDriver;

/** The receipts of a promotion; one sent by the NF-e url of its QR code and listed (the photo: NotaFotoTest). */
@RunWith(RobolectricTestRunner.class)
public class NotasTest extends ModuloTeste {

    /** An NFC-e of a store of the promotion (CNPJ 12.345.678/0001-90 inside the access key). */
    static final String URL_NFCE = "https://www.nfce.fazenda.sp.gov.br/qrcode?p=35261212345678000190650010000099991123456789|2|1|1|F0A1";

    @Test
    public void aReceiptReadFromItsQrCodeIsSentAndListed() throws Exception {
        NotasActivity notas = abrirNotas();
        // Two receipts are already on the server before the test adds one.
        assertEquals(2, notas.adapter.getItemCount());
        TipoEnvioNotasActivity envio = novaNota(notas);

        Telas.clicar(envio, R.id.qrcodeNotaButton);
        Intent leitor = Telas.proximaTela();
        assertEquals(BarcodeActivity.class.getName(), leitor.getComponent().getClassName());
        // The read text travels in the Barcode extra, which is the key the send screen reads from
        // the reader's answer.
        Intent lido = new Intent().putExtra("Barcode", new ParcelItem(URL_NFCE, 8, URL_NFCE));
        Telas.responder(envio, leitor, Activity.RESULT_CANCELED, lido);   // the reader answers with the code read

        Intent volta = esperarVolta(envio);
        // FLAG_ACTIVITY_CLEAR_TOP brings back the existing NotasActivity instead of stacking a new
        // one, which is why voltar returns notas.
        assertTrue((volta.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(notas, telas.voltar(envio));
        assertTrue(AppDriver.waitFor(() -> notas.adapter.getItemCount() == 3, Telas.ESPERA));

        Nota nova = notas.notas.get(0);
        assertEquals(1, nova.tipo);
        assertEquals(URL_NFCE, nova.getUrl());
        // The store in the access key belongs to the promotion, so the server approves the receipt
        // without review; tipo 1 and view type 1 mark it as electronic.
        assertTrue("a store of the promotion: approved at once", nova.isAprovado());
        assertEquals(1, notas.adapter.getItemViewType(0));
        tocarLinha(notas.recyclerView, 0);
        // An electronic receipt opens NotaEletronicaActivity, whereas a photo receipt opens
        // NotaActivity.
        assertEquals("br.com.ralratro.zenvanex.NotaEletronicaActivity", Telas.proximaTela().getComponent().getClassName());
        JSONObject guardada = server.data.getJSONArray("ep_notas").getJSONObject(2);
        // Of the QR parameter, the server keeps only the access key, the digits before the first
        // separator.
        assertEquals("35261212345678000190650010000099991123456789", guardada.getString("chave_acesso"));
    }

    @Test
    public void aQrCodeThatIsNotAnNfeIsRefused() throws Exception {
        NotasActivity notas = abrirNotas();
        TipoEnvioNotasActivity envio = novaNota(notas);
        Telas.clicar(envio, R.id.qrcodeNotaButton);
        Intent leitor = Telas.proximaTela();
        Telas.responder(envio, leitor, Activity.RESULT_CANCELED, new Intent().putExtra("Barcode", new ParcelItem("https://example.com/cardapio", 8, "https://example.com/cardapio")));
        Telas.esperarResposta();

        // The toast, the screen still open and ep_notas still at two together show the URL was
        // refused and nothing was stored.
        assertEquals("Este QR code não é de uma nota fiscal eletrônica.", ShadowToast.getTextOfLatestToast());
        assertFalse(envio.isFinishing());
        assertEquals(2, server.data.getJSONArray("ep_notas").length());
    }

    @Test
    public void anExpiredSessionSignsTheCustomerOutAndAsksForTheSignInAgain() throws Exception {
        PromocoesActivity lista = entrar(CPF_MARIA);
        PromocaoActivity promocao = abrirPromocao(lista, NATAL);
        server.data.put("ep_sessoes", new JSONObject());   // the server forgot the session

        Telas.clicar(promocao, R.id.minhasNotasButton);
        NotasActivity notas = telas.seguir(promocao, NotasActivity.class);
        Telas.esperarResposta();
        // Opening the receipts with the forgotten session brings up the expired-session message,
        // which is compared with the app's string resource.
        assertEquals(string(R.string.ep_erro_conexao_sessao_expirada), Telas.textoDialogo());
        ((androidx.appcompat.app.AlertDialog) Telas.dialogo()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        // Confirming the dialog finishes NotasActivity and clears the local cookie.
        assertEquals(promocao, telas.voltar(notas));
        assertEquals(null, br.com.ralratro.zenvanex.model.SessionManager.getInstance(promocao).getCookie());
        // not standalone: the mall's sign-up screen opens
        Intent cadastro = Telas.proximaTela();
        assertEquals("br.com.ralratro.mobitsplaza.CadastrarContaActivity", cadastro.getComponent().getClassName());
    }

    /** Maria's receipts of the Christmas promotion, from its detail screen. */
    private NotasActivity abrirNotas() throws Exception {
        // The camera permission is granted up front for every test that uses these screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PromocoesActivity lista = entrar(CPF_MARIA);
        PromocaoActivity promocao = abrirPromocao(lista, NATAL);
        assertEquals(View.VISIBLE, promocao.findViewById(R.id.participandoLayout).getVisibility());
        Telas.clicar(promocao, R.id.minhasNotasButton);
        NotasActivity notas = telas.seguir(promocao, NotasActivity.class);
        // This only waits for the adapter to exist; each caller checks the item count it needs.
        assertTrue(AppDriver.waitFor(() -> notas.adapter != null, Telas.ESPERA));
        return notas;
    }

}
