/*
 * Lets a signed-in user submit a receipt, either by reading a QR code or by photographing it, and
 * then sends it to the server and reacts to the answer. Each button stores the chosen mode in
 * modoQrCode and then goes through verificarPermissaoCamera. That leads to iniciarCaptura, either
 * at once or after the permission prompt. A QR read goes straight to enviarNotaComChave, while a
 * photo comes back through onActivityResult, where it is shrunk, rotated and uploaded. The
 * activity implements ConnectionListener and passes itself into each request, and the two conexao
 * callbacks close the progress dialog and either leave the screen or show the error.
 */
package br.com.ralratro.mobitsplaza;

import android.Manifest;
import android.app.Activity;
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
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.material.snackbar.Snackbar;

import app.model.InstrucaoConta;

import java.io.File;
import java.util.ArrayList;

import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.ReceiptImageRequest;
import app.network.SendReceiptRequest;
import app.reader.QrCodeReader;
import app.reader.QrCodeReaderListener;
import app.session.AccountStorage;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;

import analytics.AnalyticsTracker;
import app.parcel.ParcelItem;

public class TipoEnvioNotasActivity extends NavigationActivity implements ConnectionListener {

    public SendReceiptRequest envioChave;
    public ReceiptImageRequest envioImagem;
    public ProgressDialog progressDialog;

    public TipoEnvioNotasActivity self = this;
    /**
     * Kept in a field because the permission prompt is asynchronous: onRequestPermissionsResult
     * reads this field, not the argument, to decide between QR reading and the camera.
     */
    public Boolean modoQrCode = false;
    /**
     * When true, the screen skips the choice of method and opens the camera directly. Any canceled
     * child activity then closes this screen (see onActivityResult).
     */
    public boolean comprovanteCartaoExigido;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        comprovanteCartaoExigido = RalratroApp.appContext.getResources().getBoolean(R.bool.fidelidade_comprovante_cartao_exigido);

        SharedPreferences prefs = this.getSharedPreferences(getString(br.com.ralratro.mobitsplaza.integradoreasypromo.R.string.shared_pref_prefix), Context.MODE_PRIVATE);
        // The default of true means the walkthrough appears only on the first entry. The flag is
        // committed before the walkthrough is launched, so it stays off even if the user leaves
        // partway through.
        if (prefs.getBoolean("exibirExplicacao", true) && comprovanteCartaoExigido) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("exibirExplicacao", false);
            editor.commit();

            ArrayList<InstrucaoConta> instrucoes = new ArrayList<InstrucaoConta>();
            TypedArray imagens = this.getResources().obtainTypedArray(R.array.fidelidade_instrucoes_imagens);
            TypedArray titulos = this.getResources().obtainTypedArray(R.array.fidelidade_instrucoes_titulos);
            TypedArray descrs = this.getResources().obtainTypedArray(R.array.fidelidade_instrucoes_descricoes);
            // Reads exactly indices 0 to 2 of the three resource arrays. getResourceId returns 0
            // for any index the array lacks.
            for (int i = 0; i < 3; i++) {
                InstrucaoConta instrucao = new InstrucaoConta();
                instrucao.posicao = i;
                instrucao.imagem = imagens.getResourceId(i, 0);
                instrucao.titulo = titulos.getResourceId(i, 0);
                instrucao.descricao = descrs.getResourceId(i, 0);
                instrucao.corFundo = R.color.fundo_instrucoes;
                instrucao.mostrarCancelar = false;

                instrucoes.add(instrucao);
            }
            // TypedArrays must be recycled once read. The ids copied above stay valid.
            imagens.recycle();
            titulos.recycle();
            descrs.recycle();

            Intent instrucoesActivity = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(InstrucoesActivity.class).getClass());
            instrucoesActivity.putExtra("instrucoes", instrucoes);
            instrucoesActivity.putExtra("custom_string_concluir", getString(R.string.instrucao_fidelidade_com_comprovante_concluir));
            // Request code 105 is handled in onActivityResult, where RESULT_OK continues to the
            // camera.
            startActivityForResult(instrucoesActivity, 105);
        } else {
            // Later visits with a proof required go straight to the camera, with no walkthrough.
            if (comprovanteCartaoExigido) {
                this.modoQrCode = false;
                verificarPermissaoCamera(this.modoQrCode);
            }
        }

        // The layout is still inflated when a walkthrough or the camera has just been launched, so
        // the views exist when those return.
        setContentView(R.layout.escolha_tipo_envio_nota);
        progressDialog = new ProgressDialog(this);

        // Shows the choice of method only when no proof is required; otherwise only the photo
        // preview area is shown.
        if (!comprovanteCartaoExigido) {
            findViewById(R.id.tipo_envio_nota_conteudo_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.imagem_camera_fundo).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.faster_approval).setVisibility(View.GONE);

        final Button botaoEscanearQrCode = (Button) findViewById(R.id.button_qrcode);
        final Button botaoSelecionarImagem = (Button) findViewById(R.id.button_normal);

        botaoEscanearQrCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                modoQrCode = true;
                verificarPermissaoCamera(modoQrCode);
            }
        });

        botaoSelecionarImagem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                modoQrCode = false;
                verificarPermissaoCamera(modoQrCode);
            }
        });
    }

    @Override
    public final void onDestroy() {
        if (envioImagem != null) {
            envioImagem.cancelRequest();
            envioImagem = null;
        }
        if (envioChave != null) {
            envioChave.cancelRequest();
            envioChave = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Request code 100 is also used by the camera's startActivityForResult. Permission results and
     * activity results arrive through different callbacks, so the two do not collide.
     */
    public final void verificarPermissaoCamera(Boolean modoQrCode) {
        int permissao = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissao != PackageManager.PERMISSION_GRANTED) {
            String[] requestPermissions = new String[]{Manifest.permission.CAMERA};
            androidx.core.app.ActivityCompat.requestPermissions(this, requestPermissions, 100);
        } else {
            iniciarCaptura(modoQrCode);
        }
    }

    public final void iniciarCaptura(boolean modoQrCode) {
        if (modoQrCode) {
            Intent intent = getIntent();
            if (intent != null) {
                // The reader key comes from the launching Intent and is passed on to the list
                // screen after a successful send.
                String chaveLinks = intent.getStringExtra("chave_leitor_mobile");
                QrCodeReader leitor = QrCodeReader.getInstance(this);
                leitor.listener = new QrCodeReaderListener() {
                    @Override
                    public void onQrCodeRead(String conteudo) {
                        Log.e("MBLeitor", String.format("completouLeituraComQrCode:%s", conteudo));
                        enviarNotaComChave(conteudo);
                    }
                };
                leitor.startReading(chaveLinks);
            }
        } else {
            // Uses a fixed file in the app's external pictures folder, so each photo overwrites
            // the previous one. onActivityResult rebuilds this same path to read the result back.
            File output = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "image.jpg");
            Uri uri = FileProvider.getUriForFile(this, getString(br.com.ralratro.mobitsplaza.integradoreasypromo.R.string.file_provider_authority), output);
            Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
            camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Grants the camera app access to the FileProvider URI so that it can write the photo
            // there.
            camera.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                startActivityForResult(camera, 100);
            } catch (ActivityNotFoundException e) {
                // Thrown when no app can handle the capture intent.
                Snackbar.make(findViewById(android.R.id.content), R.string.voce_nao_possui_camera, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    public final void enviarNotaComChave(String codigo){
        // The current account cookie authenticates the request. The dialog shown just after
        // replaces the one created in onCreate and is dismissed by either callback.
        envioChave = new SendReceiptRequest(this, codigo, AccountStorage.getAccountCookie(this));
        envioChave.start();
        progressDialog = ProgressDialog.show(this, null, getString(R.string.enviando_nota), true);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // An empty grantResults happens when the prompt is interrupted and is treated the
                // same as a denial.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(findViewById(android.R.id.content), R.string.sem_permissao_envio_nota, Snackbar.LENGTH_LONG).show();
                    return;
                }

                iniciarCaptura(modoQrCode);
            } break;

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With a proof required, any canceled result, whether from the walkthrough, the camera or
        // another request, closes the screen before the switch runs.
        if (resultCode == Activity.RESULT_CANCELED && comprovanteCartaoExigido) {
            finish();
        } else {
            switch (requestCode) {
                case 100: {
                    if (resultCode == Activity.RESULT_OK) {
                        File output = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "image.jpg");
                        String filename = output.getAbsolutePath();

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first pass reads only the image size, without allocating pixels, so
                        // the sampling factor can be chosen before the real decode.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(filename, options);
                        int imageHeight = options.outHeight;
                        int imageWidth = options.outWidth;
                        // RGB_565 uses 2 bytes per pixel instead of 4, which halves the bitmap's
                        // memory.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;

                        // Reduz a imagem para que os lados fiquem perto de 1280 pixels
                        int resize = 1;
                        // Example with a landscape photo 4000 wide by 3000 high: height 3000 gives
                        // round(2.34)=2, and 4000/2=2000 is still over 1280, so the factor becomes
                        // round(3.125)=3. BitmapFactory rounds inSampleSize down to a power of
                        // two, so 2 is applied and the result is 2000x1500.
                        if (imageHeight > 1280) {
                            resize = Math.round((float) imageHeight / (float) 1280);
                        }
                        if ((imageWidth/resize) > 1280) {
                            resize = Math.round((float)imageWidth / (float)1280);
                        }
                        options.inSampleSize = resize;

                        options.inJustDecodeBounds = false;
                        Bitmap bitmap = BitmapFactory.decodeFile(filename, options);
                        // decodeFile returns null for a missing or unreadable file. The break
                        // skips the upload.
                        if (bitmap == null) {
                            Snackbar.make(findViewById(android.R.id.content), R.string.erro_conexao_fidelidade, Snackbar.LENGTH_SHORT).show();
                            break;
                        }

                        // Corrige a rotação conforme a orientação EXIF da foto
                        try {
                            ExifInterface ei = new ExifInterface(filename);
                            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                            Matrix matrix = new Matrix();
                            // EXIF values 6, 3 and 8 are the 90°, 180° and 270° rotations. Other
                            // values, including mirrored ones, leave the matrix as the identity.
                            if(orientation == 6) {
                                matrix.postRotate(90f);
                            } else if(orientation == 3) {
                                matrix.postRotate(180f);
                            } else if(orientation == 8) {
                                matrix.postRotate(270f);
                            }

                            // If anything in this block throws, the exception is swallowed and the
                            // unrotated bitmap is uploaded.
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        } catch(Exception e) {
                        }

                        if (comprovanteCartaoExigido) {
                            ((AppCompatImageView) findViewById(R.id.imagem_camera_fundo)).setImageBitmap(bitmap);
                        }

                        // Uploads the decoded and rotated bitmap, not the file on disk.
                        envioImagem = new ReceiptImageRequest(this, bitmap, AccountStorage.getAccountCookie(this));
                        envioImagem.start();
                        progressDialog = ProgressDialog.show(this, null, getString(R.string.enviando_nota), true);
                    }
                } break;
                case 1001: {
                    // This branch requires RESULT_CANCELED plus data. With a proof required, such
                    // results never reach it, because of the check above.
                    if (resultCode == Activity.RESULT_CANCELED && data != null) {
                        ParcelItem resultado = data.getParcelableExtra("Barcode");
                        String conteudo = resultado.value;

                        enviarNotaComChave(conteudo);
                    }

                } break;
                case 105: {
                    // Only a completed walkthrough goes on to the camera. Other results fall out
                    // of the switch.
                    if (resultCode == Activity.RESULT_OK) {
                        modoQrCode = false;
                        verificarPermissaoCamera(modoQrCode);
                    }
                }
            }
        }
    }

    @Override
    public final void conexaoRetornouComSucesso(HttpTask data) {
        // progressDialog is never null here, because onCreate creates one before any request can
        // start.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        Bundle dimensoes = new Bundle();
        dimensoes.putString("categoria", getString(R.string.ga_nota_fidelidade));
        dimensoes.putString("sucesso", getString(R.string.ga_sucesso_sim));
        analytics.logEvent("criar_item_concluido", dimensoes);

        // getCallingActivity is null when this screen was opened with startActivity. In that case
        // it opens the receipt list and passes the reader key along; otherwise it returns
        // RESULT_OK to the caller. Both paths then finish.
        if (getCallingActivity() == null) {
            Intent intent = getIntent();
            String chaveLinks = intent.getStringExtra("chave_leitor_mobile");
            Intent listarNotasAticity = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ListarNotasActivity.class).getClass());
            listarNotasAticity.putExtra("chave_leitor_mobile", chaveLinks);
            startActivity(listarNotasAticity);
        } else {
            setResult(Activity.RESULT_OK);
        }

        finish();
    }

    @Override
    public final void conexaoRetornouComErro(HttpTask data) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        Bundle dimensoes = new Bundle();
        dimensoes.putString("categoria", getString(R.string.ga_nota_fidelidade));
        dimensoes.putString("sucesso", getString(R.string.ga_sucesso_nao));
        analytics.logEvent("criar_item_concluido", dimensoes);

        // -400 shows the server's own message, and -401 schedules the session task and logs out.
        // Any other code gets a generic connection error.
        if (data.error.getCode() == -400) {
            Snackbar.make(findViewById(R.id.tipo_envio_nota_layout), data.error.getMessage(), Snackbar.LENGTH_SHORT).show();
        } else if (data.error.getCode() == -401) {
            runOnUiThread(new app.callbacks.DeferredTask(1, new app.account.SessionHandler(), this, this));

            AccountStorage.logout(this);
        } else {
            Snackbar.make(findViewById(R.id.tipo_envio_nota_layout), R.string.erro_conexao_fidelidade, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up navigation reports a cancel to any caller before closing.
            this.setResult(RESULT_CANCELED);
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_nova_nota));

    }
}
