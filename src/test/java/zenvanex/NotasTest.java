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
import org.robolectric.annotation.GraphicsMode;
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

/** Job 5: the receipts of a promotion; one sent by the QR code's NF-e url, one by a photo; both listed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotasTest extends ModuloTeste {

    /** An NFC-e of a store of the promotion (CNPJ 12.345.678/0001-90 inside the access key). */
    static final String URL_NFCE = "https://www.nfce.fazenda.sp.gov.br/qrcode?p=35261212345678000190650010000099991123456789|2|1|1|F0A1";

    @Test
    public void aReceiptReadFromItsQrCodeIsSentAndListed() throws Exception {
        NotasActivity notas = abrirNotas();
        assertEquals(2, notas.adapter.getItemCount());
        TipoEnvioNotasActivity envio = novaNota(notas);

        Telas.clicar(envio, R.id.qrcodeNotaButton);
        Intent leitor = shadowOf(envio).getNextStartedActivity();
        assertEquals(BarcodeActivity.class.getName(), leitor.getComponent().getClassName());
        Intent lido = new Intent().putExtra("Barcode", new ParcelItem(URL_NFCE, 8, URL_NFCE));
        Telas.responder(envio, leitor, Activity.RESULT_CANCELED, lido);   // the reader answers with the code read

        Intent volta = esperarVolta(envio);
        assertTrue((volta.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(notas, telas.voltar(envio));
        assertTrue(AppDriver.waitFor(() -> notas.adapter.getItemCount() == 3, Telas.ESPERA));

        Nota nova = notas.notas.get(0);
        assertEquals(1, nova.tipo);
        assertEquals(URL_NFCE, nova.getUrl());
        assertTrue("a store of the promotion: approved at once", nova.isAprovado());
        assertEquals(1, notas.adapter.getItemViewType(0));
        JSONObject guardada = server.data.getJSONArray("ep_notas").getJSONObject(2);
        assertEquals("35261212345678000190650010000099991123456789", guardada.getString("chave_acesso"));
    }

    @Test
    public void aPhotoOfTheReceiptIsSentAndWaitsForEvaluation() throws Exception {
        NotasActivity notas = abrirNotas();
        TipoEnvioNotasActivity envio = novaNota(notas);

        Telas.clicar(envio, R.id.fotoNotaButton);
        InstrucoesActivity instrucoes = telas.seguir(envio, InstrucoesActivity.class);
        for (int i = 0; i < 3; i++) Telas.clicar(instrucoes, R.id.instrucoes_proximo);
        assertEquals(envio, telas.voltar(instrucoes));

        Intent camera = shadowOf(envio).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        fotografar(new File(envio.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "image.jpg"));
        Telas.responder(envio, camera, Activity.RESULT_OK, null);

        esperarVolta(envio);
        assertEquals(notas, telas.voltar(envio));
        assertTrue(AppDriver.waitFor(() -> notas.adapter.getItemCount() == 3, Telas.ESPERA));
        Nota foto = notas.notas.get(0);
        assertEquals(0, foto.tipo);
        assertFalse(foto.isAprovado());
        assertEquals(null, foto.getDataDecisao());
        assertTrue(foto.getUrl(), foto.getUrl().matches("http://127\\.0\\.0\\.1:18080/+promos/501/notas/\\d+/imagem\\.jpg"));
        JSONObject guardada = server.data.getJSONArray("ep_notas").getJSONObject(2);
        assertTrue("a JPEG reached the server", guardada.getString("imagem_jpeg").startsWith("/9j/"));

        // the photo is served back for the receipt's screen
        tocarLinha(notas.recyclerView, 0);
        Intent aberta = shadowOf(notas).getNextStartedActivity();
        assertEquals("br.com.ralratro.zenvanex.NotaActivity", aberta.getComponent().getClassName());
    }

    @Test
    public void aQrCodeThatIsNotAnNfeIsRefused() throws Exception {
        NotasActivity notas = abrirNotas();
        TipoEnvioNotasActivity envio = novaNota(notas);
        Telas.clicar(envio, R.id.qrcodeNotaButton);
        Intent leitor = shadowOf(envio).getNextStartedActivity();
        Telas.responder(envio, leitor, Activity.RESULT_CANCELED, new Intent().putExtra("Barcode", new ParcelItem("https://example.com/cardapio", 8, "https://example.com/cardapio")));
        Telas.esperarResposta();

        assertEquals("Este QR code não é de uma nota fiscal eletrônica.", ShadowToast.getTextOfLatestToast());
        assertFalse(envio.isFinishing());
        assertEquals(2, server.data.getJSONArray("ep_notas").length());
    }

    /** Maria's receipts of the Christmas promotion, from its detail screen. */
    private NotasActivity abrirNotas() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PromocoesActivity lista = entrar(CPF_MARIA);
        PromocaoActivity promocao = abrirPromocao(lista, NATAL);
        assertEquals(View.VISIBLE, promocao.findViewById(R.id.participandoLayout).getVisibility());
        Telas.clicar(promocao, R.id.minhasNotasButton);
        NotasActivity notas = telas.seguir(promocao, NotasActivity.class);
        assertTrue(AppDriver.waitFor(() -> notas.adapter != null, Telas.ESPERA));
        return notas;
    }

    private TipoEnvioNotasActivity novaNota(NotasActivity notas) throws Exception {
        shadowOf(notas).clickMenuItem(R.id.action_adicionar);
        TipoEnvioNotasActivity envio = telas.seguir(notas, TipoEnvioNotasActivity.class);
        assertEquals(View.VISIBLE, envio.findViewById(R.id.tipo_envio_nota_wrapper_layout).getVisibility());
        return envio;
    }

    /** The screen that sent the receipt goes back to the list it came from. */
    private static Intent esperarVolta(TipoEnvioNotasActivity envio) {
        Intent[] volta = new Intent[1];
        assertTrue("sent: " + Telas.textoDialogo() + " / " + ShadowToast.getTextOfLatestToast(),
                AppDriver.waitFor(() -> (volta[0] = shadowOf(envio).getNextStartedActivity()) != null, Telas.ESPERA));
        assertEquals(NotasActivity.class.getName(), volta[0].getComponent().getClassName());
        return volta[0];
    }

    private static void fotografar(File arquivo) throws Exception {
        arquivo.getParentFile().mkdirs();
        Bitmap foto = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(foto);
        canvas.drawColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            foto.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
