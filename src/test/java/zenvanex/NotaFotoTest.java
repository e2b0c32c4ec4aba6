/*
 * Sends a receipt by photo. The test signs in on the standalone CPF screen, opens NATAL by id,
 * reaches the receipts list and opens the send-type screen. The camera app is never run. The test
 * catches the capture intent, writes a JPEG itself into the file the screen expects, and answers
 * RESULT_OK. The screen then uploads the picture and returns to the receipts list. The list grows
 * from two to three, with the new photo receipt first, not approved and with no decision date.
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

import java.io.File;
import java.io.FileOutputStream;

import br.com.ralratro.mobitsplaza.integradoreasypromo.R;
import br.com.ralratro.zenvanex.InstrucoesActivity;
import br.com.ralratro.zenvanex.NotasActivity;
import br.com.ralratro.zenvanex.PromocaoActivity;
import br.com.ralratro.zenvanex.TipoEnvioNotasActivity;
import br.com.ralratro.zenvanex.model.Nota;
import stubs.host.AppDriver;

/**
 * By photo: the instructions, the camera's picture, the multipart upload and the receipt
 * listed waiting for evaluation. Signs in on the CPF screen and opens the promotion by its id, as
 * the host app does. (Robolectric's legacy graphics stand in for the JPEG codec: the bytes sent are
 * its stand-in, sent as the app sends a JPEG.)
 */
@RunWith(RobolectricTestRunner.class)
public class NotaFotoTest extends ModuloTeste {

    @Test
    public void aPhotoOfTheReceiptIsSentAndWaitsForEvaluation() throws Exception {
        // The camera permission is granted before any screen opens, so the photo path does not
        // stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        entrarSemLista(CPF_MARIA);
        PromocaoActivity promocao = abrirPromocaoPorId(NATAL);
        assertEquals(View.VISIBLE, promocao.findViewById(R.id.participandoLayout).getVisibility());
        Telas.clicar(promocao, R.id.minhasNotasButton);
        NotasActivity notas = telas.seguir(promocao, NotasActivity.class);
        // This customer starts with two receipts in NATAL, so three later means exactly one was
        // added.
        assertTrue(AppDriver.waitFor(() -> notas.adapter != null && notas.adapter.getItemCount() == 2, Telas.ESPERA));
        TipoEnvioNotasActivity envio = novaNota(notas);

        Telas.clicar(envio, R.id.fotoNotaButton);
        InstrucoesActivity instrucoes = telas.seguir(envio, InstrucoesActivity.class);
        // Three taps step through the instructions; the last one closes them and returns to the
        // send screen.
        for (int i = 0; i < 3; i++) Telas.clicar(instrucoes, R.id.instrucoes_proximo);
        assertEquals(envio, telas.voltar(instrucoes));

        // proximaTela returns the next intent started, which here is the capture request.
        Intent camera = Telas.proximaTela();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The picture goes to image.jpg under the app's external pictures folder, the file the
        // screen reads once capture reports success.
        fotografar(new File(envio.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "image.jpg"));
        // The result data is null: the capture result is the file already written, not anything
        // carried in the intent.
        Telas.responder(envio, camera, Activity.RESULT_OK, null);

        // esperarVolta checks that the send screen starts NotasActivity again after the upload.
        esperarVolta(envio);
        assertEquals(notas, telas.voltar(envio));
        assertTrue(AppDriver.waitFor(() -> notas.adapter.getItemCount() == 3, Telas.ESPERA));
        Nota foto = notas.notas.get(0);
        // tipo 0 marks a photo receipt; NotasTest shows 1 for a receipt read from a QR code.
        assertEquals(0, foto.tipo);
        assertFalse(foto.isAprovado());
        assertEquals(null, foto.getDataDecisao());
        // The image URL points at the local server, with promotion 501 and the receipt's number;
        // the pattern allows one or more slashes before promos.
        assertTrue(foto.getUrl(), foto.getUrl().matches("http://127\\.0\\.0\\.1:18080/+promos/501/notas/\\d+/imagem\\.jpg"));
        JSONObject guardada = server.data.getJSONArray("ep_notas").getJSONObject(2);
        assertFalse("the picture reached the server", guardada.getString("imagem_jpeg").isEmpty());
        // No seller was given, so the server stores an empty string.
        assertEquals("", guardada.getString("vendedor"));

        tocarLinha(notas.recyclerView, 0);
        Intent aberta = Telas.proximaTela();
        // Tapping a photo receipt opens NotaActivity.
        assertEquals("br.com.ralratro.zenvanex.NotaActivity", aberta.getComponent().getClassName());
    }

    /**
     * Creates the folders, draws a 600x900 white bitmap and writes it as a JPEG at quality 90.
     * try-with-resources closes the stream even if compress throws.
     */
    private static void fotografar(File arquivo) throws Exception {
        arquivo.getParentFile().mkdirs();
        Bitmap foto = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
        new Canvas(foto).drawColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            foto.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
