/*
 * Side menu screen whose header reflects the login state. updateHeader checks for an account
 * cookie. If one is present, it shows the client name cached as JSON in preferences; otherwise it
 * shows logged-out texts. onCreate sets up the logo and an optional blurred background, and
 * onResume refreshes the header so a login or logout done elsewhere appears on return.
 */
package br.com.ralratro.mobitsplaza;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.session.AccountStorage;
import app.session.BlurHelper;

import app.ui.MenuAccountClickListener;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends NavigationActivity {

    /**
     * Called from both onCreate and onResume, so it must rebuild every header field in both states
     * rather than only the ones it changes.
     */
    public final void updateHeader() {
        View headerView = findViewById(R.id.cabecalho_layout);

        TextView subtituloCliente = (TextView)headerView.findViewById(R.id.subtitulo_cliente_conta);
        TextView nomeCliente = (TextView)headerView.findViewById(R.id.nome_cliente_conta);
        Button entrarMinhaContaButton = (Button)headerView.findViewById(R.id.entrar_minha_conta_button);

        if (AccountStorage.hasAccountCookie(this)) {
            SharedPreferences clientePrefs = getSharedPreferences("cliente", 0);
            JSONObject clienteJson;
            try {
                // A missing entry defaults to "", which JSONObject rejects; the catch then uses an
                // empty object, and the name ends up blank.
                clienteJson = new JSONObject(clientePrefs.getString("cliente_objeto", ""));
            } catch (JSONException e) {
                clienteJson = new JSONObject();
            }
            entrarMinhaContaButton.setText(getResources().getString(R.string.botao_logado_view_header_menu_lateral));
            subtituloCliente.setVisibility(View.GONE);
            String nome = "";
            try {
                // A null or absent "nome" keeps the empty default instead of throwing.
                if (!clienteJson.isNull("nome")) {
                    nome = clienteJson.getString("nome");
                }
            } catch (JSONException e) {
            }
            nomeCliente.setText(nome);
        } else {
            entrarMinhaContaButton.setText(getResources().getString(R.string.botao_deslogado_view_header_menu_lateral));
            subtituloCliente.setVisibility(View.VISIBLE);
            subtituloCliente.setText(getResources().getString(R.string.subtitulo_view_header_menu_lateral));
            // The placeholder text is a format string filled with the shopping nickname resource.
            nomeCliente.setText(getResources().getString(R.string.conta_view_header_placeholder,getResources().getString(R.string.apelido_shopping)));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_bottom);
        boolean redirectToParent = getIntent().getBooleanExtra("flag_navigate_parent_intent", false);
        // Launched with this flag, the screen goes straight up to its parent activity and finishes
        // itself.
        if (redirectToParent) {
            androidx.core.app.NavUtils.navigateUpFromSameTask(this);
            finish();
        }

        View headerView = findViewById(R.id.cabecalho_layout);

        ImageView logoMenuLateralImageView = (ImageView)headerView.findViewById(R.id.logo_shopping_conta_header);
        // The logo's visibility comes from a boolean resource, so each build can turn it on or off
        // without code changes.
        boolean showIcone = RalratroApp.appContext.getResources().getBoolean(R.bool.icone_shopping_menu_lateral);
        if (showIcone) {
            logoMenuLateralImageView.setVisibility(View.VISIBLE);
        } else {
            logoMenuLateralImageView.setVisibility(View.GONE);
        }

        Button entrarMinhaContaButton = (Button)headerView.findViewById(R.id.entrar_minha_conta_button);
        entrarMinhaContaButton.setOnClickListener(new MenuAccountClickListener(this));

        // put a blurred background behind the header
        int id = getResources().getIdentifier("background_imageview", "id", getPackageName());
        if (id > 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.foto_destaque);
            Bitmap result = BlurHelper.blurBitmap(this, bitmap);
            // If the blur returns null, the image view is left unchanged.
            if (result != null) {
                ImageView imageView = (ImageView)headerView.findViewById(R.id.background_imageview);
                Drawable drawable = new BitmapDrawable(getResources(), result);
                imageView.setImageDrawable(drawable);
            }
        }

        updateHeader();
    }

    @Override
    public final void onResume() {
        updateHeader();
        super.onResume();
    }
}
