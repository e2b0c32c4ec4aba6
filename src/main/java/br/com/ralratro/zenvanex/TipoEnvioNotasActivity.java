/*
 * Lets the user send a receipt for a promotion either by scanning a QR code or by photographing
 * it, then uploads it and opens the notes screen. onCreate reads the Promocao from the intent; a
 * tipoEnvio other than 1 hides the chooser and starts capture at once, otherwise the two buttons
 * set modo first. iniciarCaptura checks the camera permission, then starts the scanner (modo 0)
 * or, for photos, shows the instructions once per promotion before launching the camera. A
 * successful photo passes through the optional seller-name dialog into enviarFoto, while
 * enviarQrCode sends conteudoQrCode. Both upload paths share modo, nomeVendedor, the progress
 * dialog and the task fields, and they report back through onSuccess or onFailure.
 */
package br.com.ralratro.zenvanex;

import br.com.ralratro.zenvanex.model.Instrucao;
import br.com.ralratro.zenvanex.model.Promocao;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import analytics.AnalyticsEvent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.zenvanex.api.ApiTask;
import app.zenvanex.api.InvoiceUploadRequest;
import app.zenvanex.api.InvoiceUrlRequest;
import app.ui.listeners.AnalyticsActivity;
import app.ui.listeners.DialogActionListener;
import ui.QrcodeResultListener;

import br.com.ralratro.zenvanex.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;

import scanner.ScannerBuilder;

public class TipoEnvioNotasActivity extends AnalyticsActivity implements ApiTask.ApiTaskListener
{

    /**
     * Equal to the QR code value of modo, but nothing in this class reads it.
     */
    public static final int DEFAULT_MODE = 0;

    public Promocao promocao;
    /**
     * Selects the capture path in iniciarCaptura: 0 reads a QR code, 1 takes a photo. It must stay
     * set across the permission request and the instructions screen, because both of those call
     * iniciarCaptura again.
     */
    public int modo;
    /**
     * Created by mostrarProgresso, dismissed when a task succeeds or fails, and again in
     * onDestroy.
     */
    public ProgressDialog dialogoProgresso;
    /**
     * Kept so that onDestroy can cancel an upload that is still running; the same holds for
     * tarefaEnvioFoto below.
     */
    public InvoiceUrlRequest tarefaEnvioQrCode;
    public InvoiceUploadRequest tarefaEnvioFoto;
    /**
     * Must hold the scanned content before enviarQrCode is called, because it is passed unchanged
     * to InvoiceUrlRequest.
     */
    public String conteudoQrCode;
    /**
     * Starts empty, so an upload made without the seller dialog sends an empty vendor.
     */
    public String nomeVendedor = "";

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tipo_envio_nota);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ep_nova_nota);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if ( getIntent() != null )
        {
            // Every later step reads promocao, so it has to be set here before any capture can
            // start.
            promocao = (Promocao) getIntent().getParcelableExtra("promocao");

            // Se a promoção define um único tipo de envio (diferente de 1), é exibida apenas a tela de captura
            final boolean burlaNotificacao = promocao.tipoEnvio != 1;
            if ( burlaNotificacao )
            {
                findViewById(R.id.tipo_envio_nota_wrapper_layout).setVisibility(View.GONE);

                // tipoEnvio 3 forces the photo path and 2 forces the QR path. Any other value
                // besides 1 keeps the current modo, which is 0 on a fresh instance.
                if ( promocao.tipoEnvio == 3 )
                {
                    modo = 1;
                }
                else if ( promocao.tipoEnvio == 2 )
                {
                    modo = 0;
                }

                // With the chooser hidden, capture starts straight away and the user never sees
                // the buttons.
                iniciarCaptura();
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy()
    {
        // Cancels any unfinished upload and drops the dialog so that neither outlives the
        // activity.
        if ( tarefaEnvioFoto != null )
        {
            tarefaEnvioFoto.cancel(true);
            tarefaEnvioFoto = null;
        }
        if ( tarefaEnvioQrCode != null )
        {
            tarefaEnvioQrCode.cancel(true);
            tarefaEnvioQrCode = null;
        }
        if ( dialogoProgresso != null )
        {
            dialogoProgresso.dismiss();
        }

        super.onDestroy();
    }

    /**
     * Click handler for the photo button; it sets modo before iniciarCaptura reads it.
     */
    public void abrirCameraFotoNota(View v)
    {
        modo = 1;
        iniciarCaptura();
    }

    /**
     * Click handler for the QR code button.
     */
    public void abrirLeitorQrCode(View v)
    {
        modo = 0;
        iniciarCaptura();
    }

    public final void iniciarCaptura()
    {
        // Without the camera permission nothing is launched: the permission is requested with code
        // 100, and onRequestPermissionsResult calls this method again with the same modo.
        if (ContextCompat.checkSelfPermission(TipoEnvioNotasActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

            // Modo 0: leitura de QR code
            if ( modo == 0 )
            {
                AnalyticsEvent parametros = new AnalyticsEvent(TipoEnvioNotasActivity.this);
                parametros.put(R.string.ep_ga_categoria_promocao_ep, "categoria");
                parametros.put("item_nome", promocao.nome);
                parametros.put(R.string.ep_ga_meio_qr_code, "meio");
                analytics.logEvent("enviar_item", parametros.params);

                ScannerBuilder scanner = ScannerBuilder.criar(TipoEnvioNotasActivity.this);
                scanner.listener = new QrcodeResultListener(TipoEnvioNotasActivity.this);
                // The scanner gets the promotion's codigoQrCode, and its results go to
                // QrcodeResultListener, which is bound to this activity.
                scanner.iniciar(promocao.codigoQrCode);
            }
            // Modo 1: foto da nota
            else if ( modo == 1 )
            {
                SharedPreferences preferences = getSharedPreferences(getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
                // The key includes the promotion id, so the instructions are shown once for each
                // promotion rather than once overall.
                final String prefKey = new StringBuilder("exibirInstrucoes")
                        .append(promocao.id)
                        .toString();
                boolean exibirInstrucoes = preferences.getBoolean(prefKey, true);

                if ( exibirInstrucoes )
                {
                    // The flag is cleared before the instructions open. If the user cancels them,
                    // they still won't appear again for this promotion.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean(prefKey, false);
                    editor.apply();

                    ArrayList<Instrucao> instrucoes = new ArrayList<>();
                    Instrucao instrucao;
                    TypedArray imagens;
                    String[] descricoes;

                    // Promotions that require a receipt (comprovante) use a separate set of images
                    // and descriptions.
                    if ( promocao.comprovante ) {
                        imagens = getResources().obtainTypedArray(R.array.instrucoes_imagens_com_comprovante);
                        descricoes = getResources().getStringArray(R.array.instrucoes_descricoes_com_comprovante);
                    } else {
                        imagens = getResources().obtainTypedArray(R.array.instrucoes_imagens_sem_comprovante);
                        descricoes = getResources().getStringArray(R.array.instrucoes_descricoes_sem_comprovante);
                    }

                    // Reads exactly the first three entries of each array. The description array
                    // needs at least three items, and a missing image yields resource id 0.
                    for ( int i = 0; i < 3; i++ )
                    {
                        instrucao = new Instrucao();
                        instrucao.imagem = imagens.getResourceId(i, 0);
                        instrucao.descricao = descricoes[i];
                        instrucao.selecionada = false;
                        instrucoes.add(instrucao);
                    }
                    // A TypedArray must be recycled once its values have been read.
                    imagens.recycle();

                    Intent intent = new Intent(TipoEnvioNotasActivity.this, InstrucoesActivity.class);
                    intent.putExtra("instrucoes", instrucoes);
                    intent.putExtra("promocao", promocao);

                    // Request code 5 is handled in onActivityResult. A RESULT_OK there calls
                    // iniciarCaptura again, and since the flag is now false, the else branch opens
                    // the camera.
                    startActivityForResult(intent, 5);
                }
                else {
                    AnalyticsEvent parametros = new AnalyticsEvent(TipoEnvioNotasActivity.this);
                    parametros.put(R.string.ep_ga_categoria_promocao_ep, "categoria");
                    parametros.put("item_nome", promocao.nome);
                    parametros.put(R.string.ep_ga_meio_foto, "meio");
                    analytics.logEvent("enviar_item", parametros.params);

                    // The camera writes to this fixed file, and enviarFoto later reads the same
                    // path, so each capture overwrites the previous one.
                    File arquivoFoto = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "image.jpg");

                    // The authority string must match a FileProvider declared for the app, or
                    // getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(TipoEnvioNotasActivity.this, getString(R.string.file_provider_authority), arquivoFoto);

                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // These flags let the camera app write the photo into the URI owned by this
                    // app.
                    cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    try {
                        // Request code 6 is handled in onActivityResult. If no app can take the
                        // picture, the user gets a toast; a SecurityException is only logged.
                        startActivityForResult(cameraIntent, 6);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(TipoEnvioNotasActivity.this, R.string.ep_voce_nao_possui_camera, Toast.LENGTH_SHORT).show();
                    } catch ( SecurityException e ) {
                        Log.w("TipoEnvioNotas", "abrirCamera: ", e);
                    }
                }
            }
        }
        else
        {
            // Request code 100 is matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(TipoEnvioNotasActivity.this, new String[]{Manifest.permission.CAMERA}, 100);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 6 is the camera started in iniciarCaptura. The photo is only sent when the
        // result is RESULT_OK.
        if ( requestCode == 6 )
        {
            if ( resultCode == RESULT_OK )
            {
                // Verifica se a promoção tem o campo 'vendedor' configurado
                if ( promocao.perguntaVendedor )
                {
                    // Se tiver, uma caixa pergunta o nome do vendedor antes da informação ser enviada
                    perguntarNomeVendedor(1);
                }
                else
                {
                    enviarFoto();
                }
            }
            // Se o tipo de envio é forçado e o usuário cancelou a câmera, a tela é fechada
            else if ( resultCode == RESULT_CANCELED && promocao.tipoEnvio != 1)
            {
                // In forced mode there is no chooser to fall back to, so closing the camera also
                // closes this screen. With tipoEnvio 1, the user stays on the chooser.
                finish();
            }
        }
        else if ( requestCode == 5 )
        {
            // Request code 5 is the instructions screen. Confirming it starts the camera, because
            // the preference flag was already cleared.
            if ( resultCode == RESULT_OK )
            {
                iniciarCaptura();
            }
            else if ( resultCode == RESULT_CANCELED && promocao.tipoEnvio != 1 )
            {
                // Canceling the instructions in forced mode reports RESULT_CANCELED to the caller.
                setResult(RESULT_CANCELED);
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if ( requestCode == 100 )
        {
            // An empty grantResults array counts as a denial, as does an explicit refusal.
            if ( grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
            {
                iniciarCaptura();
            }
            else
            {
                final View parentView = findViewById(android.R.id.content);
                Snackbar.make(parentView, R.string.ep_sem_permissao_envio_nota, Snackbar.LENGTH_LONG).show();

                // Only forced mode closes the screen after a denial; on the chooser, the user can
                // try again.
                if ( promocao.tipoEnvio != 1)
                {
                    finish();
                }
            }
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public final void enviarFoto()
    {
        AnalyticsEvent parametros = new AnalyticsEvent(TipoEnvioNotasActivity.this);
        parametros.put(R.string.ep_ga_categoria_promocao_ep, "categoria");
        parametros.put("item_nome", promocao.nome);
        parametros.put(R.string.ep_ga_meio_foto, "meio");
        analytics.logEvent("enviar_item_iniciado", parametros.params);

        mostrarProgresso();

        // Reads the fixed file that the camera intent was told to write.
        File arquivo = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "image.jpg");
        String path = arquivo.getAbsolutePath();

        // Obtém as dimensões da imagem
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds como 'true' faz o decodeFile() retornar apenas as dimensões
        // e o tipo do arquivo e não o seu conteúdo
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
        // outHeight in options.
        BitmapFactory.decodeFile(path, options);

        // Calcula se é necessário downscalear a imagem e qual o tamanho adequado
        final int reqWidth = 1280;
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // RGB_565 stores two bytes per pixel and drops alpha, which lowers memory use compared
        // with the default config.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // Shrinks so that the longer side ends up near 1280. For example, 4000 wide by 3000 high
        // gives round(3000/1280)=2 from the height; 4000/2=2000 is still above 1280, so the width
        // gives round(4000/1280)=3. Note that the second assignment replaces the first rather than
        // taking the larger of the two.
        if ( height > reqWidth )
        {
            inSampleSize = Math.round((float)height / (float)reqWidth);
        }
        if ( width / inSampleSize > reqWidth )
        {
            inSampleSize = Math.round((float)width / (float)reqWidth);
        }
        options.inSampleSize = inSampleSize;
        // Resets inJustDecodeBounds so that the second decode returns real pixels at the chosen
        // sample size.
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        try {
            // Obtém a orientação da imagem
            ExifInterface ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            Matrix matrix = new Matrix();

            // Values 6, 3 and 8 are the EXIF orientation tags for rotations of 90, 180 and 270
            // degrees. Any other value leaves the matrix as the identity.
            if ( orientation == 6 )
            {
                matrix.postRotate(90);
            }
            else if ( orientation == 3 )
            {
                matrix.postRotate(180);
            }
            else if ( orientation == 8 )
            {
                matrix.postRotate(270);
            }

            // Rotaciona a imagem para que ela fique na posição correta
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            // If reading EXIF or rotating fails, the error is logged and the bitmap is uploaded as
            // decoded.
            Log.e("TipoEnvioNotas", "obterBitmapDoArquivo: ", e);
        }

        // The activity is passed as the listener, so the result arrives in onSuccess or onFailure.
        tarefaEnvioFoto = new InvoiceUploadRequest(TipoEnvioNotasActivity.this, this, promocao, bitmap);
        // The vendor must be set before start() so that the request carries the name from
        // perguntarNomeVendedor, or an empty string.
        tarefaEnvioFoto.vendor = nomeVendedor;
        tarefaEnvioFoto.start();
    }

    public final void enviarQrCode()
    {
        AnalyticsEvent parametros = new AnalyticsEvent(TipoEnvioNotasActivity.this);
        parametros.put(R.string.ep_ga_categoria_promocao_ep, "categoria");
        parametros.put("item_nome", promocao.nome);
        parametros.put(R.string.ep_ga_meio_qr_code, "meio");
        analytics.logEvent("enviar_item_iniciado", parametros.params);

        mostrarProgresso();

        // Unlike enviarFoto, this sends conteudoQrCode as is, with no file access.
        tarefaEnvioQrCode = new InvoiceUrlRequest(TipoEnvioNotasActivity.this, this, promocao, conteudoQrCode);
        tarefaEnvioQrCode.vendor = nomeVendedor;
        tarefaEnvioQrCode.start();
    }

    @Override
    public final void onSuccess(ApiTask task) {
        // Both task types finish the same way: the dialog closes, a completion event is logged,
        // NotasActivity opens and this screen returns RESULT_OK.
        if ( dialogoProgresso != null )
        {
            dialogoProgresso.dismiss();
        }

        if ( task instanceof InvoiceUploadRequest )
        {
            AnalyticsEvent parametros = new AnalyticsEvent(TipoEnvioNotasActivity.this);
            parametros.put(R.string.ep_ga_categoria_promocao_ep, "categoria");
            parametros.put("item_nome", promocao.nome);
            parametros.put(R.string.ep_ga_meio_foto, "meio");
            analytics.logEvent("enviar_item_concluido", parametros.params);

            Intent intent = new Intent(TipoEnvioNotasActivity.this, NotasActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing NotasActivity in the task, removing the
            // screens above it, instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("promocao", promocao);
            startActivity(intent);

            setResult(RESULT_OK);
            finish();
        }
        else if ( task instanceof InvoiceUrlRequest )
        {
            AnalyticsEvent parametros = new AnalyticsEvent(TipoEnvioNotasActivity.this);
            parametros.put(R.string.ep_ga_categoria_promocao_ep, "categoria");
            parametros.put("item_nome", promocao.nome);
            parametros.put(R.string.ep_ga_meio_qr_code, "meio");
            analytics.logEvent("enviar_item_concluido", parametros.params);

            Intent intent = new Intent(TipoEnvioNotasActivity.this, NotasActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("promocao", promocao);
            startActivity(intent);

            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public final void onFailure(ApiTask task) {
        if ( dialogoProgresso != null )
        {
            dialogoProgresso.dismiss();
        }

        // The error is read from the failed task. Only ErroConexaoException carries a code that
        // picks a more specific message.
        final Exception e = task.error;
        if ( e instanceof ErroConexaoException )
        {
            int code = ((ErroConexaoException) e).codigo;

            // For code -400, the message from the exception itself is shown to the user.
            if ( code == -400 )
            {
                Toast.makeText(TipoEnvioNotasActivity.this, ((ErroConexaoException) e).getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
            else if ( code == -401 )
            {
                // For code -401, a dialog that cannot be canceled forces the user to press OK,
                // which is handled by DialogActionListener.
                AlertDialog.Builder builder = new AlertDialog.Builder(TipoEnvioNotasActivity.this);
                builder.setTitle(R.string.ep_aviso);
                builder.setMessage(R.string.ep_erro_conexao_sessao_expirada);
                builder.setPositiveButton(R.string.ep_botao_ok, new DialogActionListener(2, TipoEnvioNotasActivity.this));
                builder.setCancelable(false);
                builder.create().show();
            }
            else
            {
                Toast.makeText(TipoEnvioNotasActivity.this, R.string.ep_erro_conexao_envio_nota, Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(TipoEnvioNotasActivity.this, R.string.ep_erro_conexao_envio_nota, Toast.LENGTH_SHORT).show();
        }
    }

    public final void mostrarProgresso()
    {
        // Avoids stacking a second dialog if one is already showing, and skips creation while the
        // activity is finishing, when a new window can no longer be attached.
        if (dialogoProgresso == null || !dialogoProgresso.isShowing()) {
            if (!isFinishing()) {
                dialogoProgresso = ProgressDialog.show(this, null, getString(R.string.ep_aguarde), true);
                dialogoProgresso.setCancelable(false);
            }
        }
    }

    /**
     * The modo parameter shadows the field: 0 sends the QR code and 1 sends the photo. Any other
     * value closes the dialog without sending.
     */
    public final void perguntarNomeVendedor(final int modo) {
        final LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.pergunta_vendedor, null);
        final EditText campoNome = view.findViewById(R.id.nome_vendedor);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(promocao.tituloVendedor);
        builder.setMessage(promocao.mensagemVendedor);
        builder.setView(view);
        // Because the dialog can't be canceled, the only way out is the OK button, so an upload
        // always follows.
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.ep_botao_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Esconde o teclado depois que o usuário clica no botão
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard that was opened for the seller name before the progress
                // dialog appears.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                if ( modo == 0 )
                {
                    // The name is stored in the field before sending, because enviarQrCode and
                    // enviarFoto copy nomeVendedor into the request.
                    nomeVendedor = campoNome.getText().toString();
                    enviarQrCode();
                }
                else if ( modo == 1 )
                {
                    nomeVendedor = campoNome.getText().toString();
                    enviarFoto();
                }
            }
        });
        builder.show();
    }

}
