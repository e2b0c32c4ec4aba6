/*
 * Runs the loyalty receipt screens end to end against the stub mall server, signed in as account
 * 1, whose seeded data holds exactly one receipt. The helpers are meant to be chained in order.
 * lista waits for the first load. novaNota opens the sending screen and marks the list as its
 * caller. lerQrCode feeds a code through the NF reader's camera source. enviada hands the OK
 * result back so the list reloads. Each outcome is checked twice: in the receipts the server
 * stored and in the rows and pages the app draws.
 */
package receipts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Size;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.mlkit.vision.barcode.common.Barcode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.session.AccountStorage;
import br.com.ralratro.mbleitornf.MBLBarcodeActivity;
import br.com.ralratro.mobitsplaza.ListarNotasActivity;
import br.com.ralratro.mobitsplaza.NotaActivity;
import br.com.ralratro.mobitsplaza.TipoEnvioNotasActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import scanning.Camera;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/**
 * Loyalty receipts, signed in as Maria: the list the loyalty screen opens, a receipt sent by the
 * QR code of its NFC-e (read with the NF reader) or by a photo, the status each gets, opening one,
 * and the refused code and expired-session paths.
 */
@RunWith(RobolectricTestRunner.class)
public class RecibosTest {

    /**
     * Polling limit for anything that waits on the server; reader and navigation waits use 5 s
     * instead.
     */
    static final long ESPERA = 15_000;
    /** NFC-e of Zoom Calçados (a store of the mall), R$ 189,90 on the tax authority's record. */
    static final String NFCE_ZOOM = "https://www.nfce.fazenda.sp.gov.br/qrcode?p=35261223456789000195650010000123451202612100|2|1|1|A1B2C3";
    /** NFC-e of a shop outside the mall. */
    static final String NFCE_FORA = "https://www.nfce.fazenda.sp.gov.br/qrcode?p=35261298765432000198650010000007771556677886|2|1|1|D4E5F6";

    private MallServer server;
    private AppDriver driver;

    /**
     * A fresh server per test keeps receipt counts predictable: the count is 1 before a send and 2
     * after it. The camera and ML Kit must be installed before any reader opens.
     */
    @Before
    public void setUp() throws Exception {
        server = Servers.fresh();
        Camera.install();
        driver = new AppDriver();
    }

    /** The device signed in as the account: its session cookie and client as the app keeps them. */
    private void entrar(String id) throws Exception {
        testing.App.entrar(server, id);
    }

    /**
     * Replaces only the session cookie and keeps the client saved by entrar, so the app still
     * looks signed in.
     */
    private static void guardarCookie(String cookie) {
        RuntimeEnvironment.getApplication().getSharedPreferences("conta_shopping", Context.MODE_PRIVATE)
                .edit().putString("cookie_conta_shopping", cookie).commit();
    }

    /** The receipt list as the loyalty screen opens it ("my receipts", with the reader key). */
    private ListarNotasActivity lista() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListarNotasActivity.class)
                .putExtra("chave_leitor_mobile", "leitor-fidelidade");
        ListarNotasActivity lista = (ListarNotasActivity) driver.start(intent);
        // Loading counts as done only when notas is set and the progress dialog is gone. Without
        // the dialog check, the list could be read while a load is still running.
        assertTrue(AppDriver.waitFor(() -> lista.notas != null && !lista.progressDialog.isShowing(), ESPERA));
        return lista;
    }

    /** "New receipt" of the list's menu: the sending screen, started for a result. */
    private TipoEnvioNotasActivity novaNota(ListarNotasActivity lista) throws Exception {
        // clickMenuItem returns false if nothing handled the item, so a missing menu entry fails
        // right here.
        assertTrue(shadowOf(lista).clickMenuItem(R.id.menu_bt_nova_nota));
        ShadowActivity.IntentForResult aberta = shadowOf(lista).getNextStartedActivityForResult();
        // Clears the queue so later queries on the list see only activities started after this
        // point.
        shadowOf(lista).clearNextStartedActivities();
        // 100 is the request code the list started the sending screen with. The list's reload
        // depends on a result for that request.
        assertEquals(100, aberta.requestCode);
        TipoEnvioNotasActivity envio = (TipoEnvioNotasActivity) driver.start(aberta.intent);
        // Gives the sending screen a caller. The photo test starts it without one, and there it
        // opens the list itself instead of just finishing with a result.
        shadowOf(envio).setCallingActivity(lista.getComponentName());
        return envio;
    }

    /** The QR code button, then the NF reader reading the code inside its frame. */
    private void lerQrCode(TipoEnvioNotasActivity envio, String codigo) throws Exception {
        envio.findViewById(R.id.button_qrcode).performClick();
        Intent leitor = shadowOf(envio).getNextStartedActivity();
        assertEquals(MBLBarcodeActivity.class.getName(), leitor.getComponent().getClassName());
        MBLBarcodeActivity reader = (MBLBarcodeActivity) driver.start(leitor);
        // The camera frame size below is taken from the preview, so the preview must be laid out
        // first.
        assertTrue(AppDriver.waitFor(() -> reader.previewView.getHeight() > 0, 5_000));
        View frame = reader.delimiterView;
        // The box is inset 8 px on each side of the delimiter view, so the code lies wholly inside
        // the reader's frame.
        Rect dentro = new Rect(frame.getLeft() + 8, frame.getTop() + 8, frame.getRight() - 8, frame.getBottom() - 8);
        // a camera frame as large as the preview (portrait), so the code's box maps 1:1 to the screen
        Camera.detect(reader.cameraSource, new Size(reader.previewView.getHeight(), reader.previewView.getWidth()),
                Camera.barcode(codigo, codigo, Barcode.TYPE_URL, Barcode.FORMAT_QR_CODE, dentro));
        // The reader should finish as soon as it accepts a code. A code outside the frame would
        // leave it open, and this check would fail after 5 s.
        assertTrue("the code read closes the reader", AppDriver.waitFor(reader::isFinishing, 5_000));
    }

    /** The sending screen closed with OK; the list gets that result, as Android hands it back, and reloads. */
    private void enviada(TipoEnvioNotasActivity envio, ListarNotasActivity lista, int total) {
        // The sending screen must finish with RESULT_OK; any other code means the receipt was not
        // accepted.
        assertTrue(AppDriver.waitFor(envio::isFinishing, ESPERA));
        assertEquals(Activity.RESULT_OK, shadowOf(envio).getResultCode());
        // Robolectric matches this intent against the one the list started for a result and
        // recovers request code 100 from it. For that, the intent names the same activity.
        shadowOf(lista).receiveResult(new Intent(lista, TipoEnvioNotasActivity.class), Activity.RESULT_OK, null);
        // total includes the new receipt, for example 1 seeded plus 1 sent gives 2.
        assertTrue(AppDriver.waitFor(() -> lista.notas.size() == total && !lista.progressDialog.isShowing(), ESPERA));
    }

    private static GridView grade(Activity lista) {
        GridView grade = lista.findViewById(R.id.gridview);
        assertNotNull("the list fragment is shown", grade);
        return grade;
    }

    /** The list's row at the position, as the adapter draws it. */
    private static View linha(Activity lista, int posicao) {
        GridView grade = grade(lista);
        // Passing a null convertView makes the adapter inflate a fresh row, so any position can be
        // read without scrolling the grid.
        return grade.getAdapter().getView(posicao, null, grade);
    }

    private static String texto(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The account's receipts on the server, oldest first. */
    private JSONArray recibos(String conta) throws Exception {
        // Because the server keeps the oldest first, index 1 is the receipt just sent, while the
        // list shows it at position 0.
        return server.data.getJSONObject("recibos").getJSONArray(conta);
    }

    @Test
    public void aReceiptSentByTheQrCodeOfItsNfceIsApprovedWithPointsAndListedFirst() throws Exception {
        entrar("1");
        ListarNotasActivity lista = lista();
        // Only the seeded receipt exists before the send.
        assertEquals(1, lista.notas.size());
        TipoEnvioNotasActivity envio = novaNota(lista);

        lerQrCode(envio, NFCE_ZOOM);
        enviada(envio, lista, 2);

        JSONObject recibo = recibos("1").getJSONObject(1);
        assertEquals("aprovado", recibo.getString("status"));
        // An approved NFC-e of a mall store earns points by the value on record: R$ 189,90 gives
        // 189.
        assertEquals(189, recibo.getInt("pontos"));
        assertEquals("Zoom Calçados", recibo.getString("loja"));
        View primeira = linha(lista, 0);
        assertEquals(lista.getString(R.string.nota_aprovada), texto(primeira, R.id.adapter_notas_status));
        assertEquals(View.VISIBLE, primeira.findViewById(R.id.adapter_notas_data_avaliacao).getVisibility());
    }

    @Test
    public void aPhotoSentFromTheLoyaltyScreenOpensTheListWithItInAnalysis() throws Exception {
        entrar("1");
        // as the loyalty screen's "new receipt" starts it: no result expected, with the reader key
        TipoEnvioNotasActivity envio = (TipoEnvioNotasActivity) driver.start(new Intent(RuntimeEnvironment.getApplication(),
                TipoEnvioNotasActivity.class).putExtra("chave_leitor_mobile", "leitor-fidelidade"));

        envio.findViewById(R.id.button_normal).performClick();
        // The photo button asks a camera app for a picture and passes an EXTRA_OUTPUT location for
        // it.
        ShadowActivity.IntentForResult camera = shadowOf(envio).getNextStartedActivityForResult();
        shadowOf(envio).clearNextStartedActivities();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // the camera app writes the picture where the app asked (its FileProvider file), then answers OK
        File foto = new File(envio.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "image.jpg");
        foto.getParentFile().mkdirs();
        Bitmap imagem = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
        new Canvas(imagem).drawColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(foto)) {
            imagem.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Passing the camera intent back lets Robolectric recover the request code the sending
        // screen used.
        shadowOf(envio).receiveResult(camera.intent, Activity.RESULT_OK, null);

        assertTrue(AppDriver.waitFor(envio::isFinishing, ESPERA));
        // Returns the activity the sending screen started as it finished.
        Activity aberta = driver.follow(envio, 5_000);
        assertTrue("opened " + aberta, aberta instanceof ListarNotasActivity);
        ListarNotasActivity lista = (ListarNotasActivity) aberta;
        // The reader key travels on to the list that the sending screen opens.
        assertEquals("leitor-fidelidade", lista.chaveLeitorMobile);
        assertTrue(AppDriver.waitFor(() -> lista.notas != null && lista.notas.size() == 2, ESPERA));

        JSONObject recibo = recibos("1").getJSONObject(1);
        // A photo cannot be judged at once: it stays em_analise with 0 points, and its image is
        // stored under the receipt's id.
        assertEquals("em_analise", recibo.getString("status"));
        assertEquals(0, recibo.getInt("pontos"));
        assertFalse("the picture reached the server",
                server.data.getJSONObject("recibo_imagens").getString(recibo.getString("id")).isEmpty());
        View primeira = linha(lista, 0);
        assertEquals(lista.getString(R.string.nota_em_analise), texto(primeira, R.id.adapter_notas_status));
        assertEquals(View.GONE, primeira.findViewById(R.id.adapter_notas_data_avaliacao).getVisibility());
    }

    @Test
    public void aReceiptOfAShopOutsideTheMallIsRejectedAndOpensWithItsReasonAndNfceLink() throws Exception {
        entrar("1");
        ListarNotasActivity lista = lista();
        TipoEnvioNotasActivity envio = novaNota(lista);
        lerQrCode(envio, NFCE_FORA);
        enviada(envio, lista, 2);

        assertEquals("reprovado", recibos("1").getJSONObject(1).getString("status"));
        // For a rejected receipt, the row shows the server's reason in place of a status label.
        assertEquals("nota de loja que não é do shopping", texto(linha(lista, 0), R.id.adapter_notas_status));

        // tapping the row opens the receipts' pager at it
        GridView grade = grade(lista);
        grade.performItemClick(linha(lista, 0), 0, 0);
        Activity aberta = driver.follow(lista, 5_000);
        assertTrue("opened " + aberta, aberta instanceof NotaActivity);
        NotaActivity nota = (NotaActivity) aberta;
        assertTrue(AppDriver.waitFor(() -> nota.findViewById(R.id.fragment_nota_motivo) != null, 5_000));
        // The pager opens at the tapped receipt, the first of two.
        assertEquals("1 de 2", nota.paginaTextView.getText().toString());
        assertEquals("nota de loja que não é do shopping", ((TextView) nota.findViewById(R.id.fragment_nota_motivo)).getText().toString());
        View verNfce = nota.findViewById(R.id.botao_ver_nfce_nota);
        assertEquals(View.VISIBLE, verNfce.getVisibility());
        // The access key shown is the digits of NFCE_FORA's p parameter up to the first "|", in
        // eleven groups of four.
        assertEquals("3526 1298 7654 3200 0198 6500 1000 0007 7715 5667 7886",
                ((TextView) nota.findViewById(R.id.nota_fidelidade_chave_acesso_conteudo)).getText().toString());

        verNfce.performClick();
        Intent navegador = shadowOf(nota).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navegador.getAction());
        // The button opens the full NFC-e address in a browser.
        assertEquals(NFCE_FORA, navegador.getData().toString());
    }

    @Test
    public void aCodeThatIsNotAnNfceIsRefusedWithTheServersMessage() throws Exception {
        entrar("1");
        ListarNotasActivity lista = lista();
        TipoEnvioNotasActivity envio = novaNota(lista);

        // A URL that is not an NFC-e. The server refuses it, and its message is shown in a
        // snackbar.
        lerQrCode(envio, "https://www.example.com/promocao?p=12345");

        assertTrue(AppDriver.waitFor(() -> "Este QR code não é de uma NFC-e válida.".equals(snackbar(envio)), ESPERA));
        // The sending screen stays open for another try, and the server still holds only the
        // seeded receipt.
        assertFalse(envio.isFinishing());
        assertEquals(1, recibos("1").length());
    }

    @Test
    public void anExpiredSessionSignsTheClientOutFromTheList() throws Exception {
        entrar("1");
        guardarCookie(MallServer.COOKIE + "=0123456789abcdef");   // a session the server no longer knows

        // Started without lista(), whose wait needs notas to be set. Here only the end of the
        // progress dialog is awaited.
        ListarNotasActivity lista = (ListarNotasActivity) driver.start(new Intent(RuntimeEnvironment.getApplication(), ListarNotasActivity.class)
                .putExtra("chave_leitor_mobile", "leitor-fidelidade"));
        assertTrue(AppDriver.waitFor(() -> !lista.progressDialog.isShowing(), ESPERA));

        Dialog aviso = ShadowDialog.getLatestDialog();
        // The latest dialog must be the session alert, not the loading dialog.
        assertTrue(aviso != null && aviso.isShowing() && !(aviso instanceof ProgressDialog));
        assertEquals(lista.getString(R.string.erro_sessao_expirada),
                ((TextView) aviso.findViewById(android.R.id.message)).getText().toString());
        // The expired session clears the stored cookie to an empty string. The result intent flags
        // sessaoExpirada so the caller can react.
        assertEquals("", AccountStorage.getAccountCookie(lista));
        assertTrue(shadowOf(lista).getResultIntent().getBooleanExtra("sessaoExpirada", false));
    }

    /** The text of the snackbar the activity shows, or null. */
    private static String snackbar(Activity activity) {
        // Searches the whole decor view for the view with the Material snackbar text id.
        return procurar(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
    }

    /**
     * Depth-first search that returns the text of the first TextView with the id. It returns null
     * when there is none, which a waitFor condition treats as not yet shown.
     */
    private static String procurar(View view, int id) {
        if (view.getId() == id && view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup grupo = (android.view.ViewGroup) view;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                String t = procurar(grupo.getChildAt(i), id);
                if (t != null) return t;
            }
        }
        return null;
    }
}
