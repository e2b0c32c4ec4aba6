/*
 * Shared screen for authorizing a partner. onCreate fills the image, title, description and terms
 * area from the abstract getters, and opens sign-up first when no account cookie is stored; that
 * sign-up's outcome returns in onActivityResult. The three click handlers log an analytics event
 * with categoria and an optional item_nome, then open the terms, start the subclass's
 * authorization or close the screen.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import analytics.AnalyticsTracker;
import app.session.AccountStorage;

import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.TermoDeUsoActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;

public abstract class PartnerAuthorizationBaseActivity extends NavigationActivity {
    /**
     * Request code that ties the sign-up screen's result back to onActivityResult.
     */
    private final static int REQUEST_LOGIN_CADASTRO_CONTA = 4000;
    public final static int DEFAULT_INDEX = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intervencao_parceiro);

        ImageView imageView = (ImageView) findViewById(R.id.intervencao_imagem);
        imageView.setBackground(getDrawable(getImageResId()));

        TextViewCustomFont title = (TextViewCustomFont) findViewById(R.id.instrucao_intervencao_titulo);
        title.setText(getTituloIntervencao());

        TextViewCustomFont description = (TextViewCustomFont) findViewById(R.id.instrucao_intervencao_descricao);
        description.setText(getDescription());

        String cookie = AccountStorage.getAccountCookie(this);
        if (cookie.equals("")) {
            // Not logged in yet: ask for login or account creation first.
            Intent cadastrarContaIntent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(CadastrarContaActivity.class).getClass());
            cadastrarContaIntent.putExtra("index_tela", getTelaIndex());
            // startActivityForResult does not stop onCreate, so the layout below is still set up
            // and shown once sign-up returns.
            startActivityForResult(cadastrarContaIntent, REQUEST_LOGIN_CADASTRO_CONTA);
        }

        final Button submitButton = (Button) findViewById(R.id.intervencao_autorizar);
        // A null or empty terms URL hides the terms row and enables the button at once; otherwise
        // the button follows the checkbox through TermCheckboxListener.
        if (getTermosUrl() == null || getTermosUrl().equals("")) {
            LinearLayout termsLayout = (LinearLayout) findViewById(R.id.termo_de_uso_layout);
            termsLayout.setVisibility(View.GONE);
            submitButton.setEnabled(true);
        } else {
            CheckBox termCheckBox = (CheckBox) findViewById(R.id.intervencao_termo_check);
            termCheckBox.setOnClickListener(new TermCheckboxListener(submitButton,termCheckBox));
        }

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the sign-up request is handled here; super still receives every result.
        if (requestCode == REQUEST_LOGIN_CADASTRO_CONTA) {
            switch (resultCode) {
                case RESULT_OK:
                    // After sign-up, the screen closes with RESULT_OK only if authorizeClient
                    // already returns true; otherwise it stays open.
                    boolean authorized = authorizeClient();
                    if (authorized) {
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                // A cancelled sign-up closes this screen without setting a result; any other
                // result code is ignored.
                case RESULT_CANCELED:
                    finish();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, getScreenName());
    }

    public String getTituloIntervencao() {
        int genderCode = getGenderCode();
        // Example: getGenderCode 1 picks the masculine template; any other value, such as 0 or 2,
        // picks the feminine one. Both fill in the name and partner labels.
        if (genderCode == 1) {
            return getString(R.string.intervencao_parceiro_titulo_masculino, getNomeLabel(), getParceiroLabel());
        }
        else {
            return getString(R.string.intervencao_parceiro_titulo_feminino, getNomeLabel(), getParceiroLabel());
        }
    }

    public String getDescription() {
        return getString(R.string.intervencao_parceiro_descricao, getDadosLabel(), getParceiroLabel());
    }

    public abstract int getImageResId();

    public abstract String getNomeLabel();

    public abstract String getParceiroLabel();

    public abstract String getDadosLabel();

    public abstract String getTermosUrl();

    public abstract String getCategoria();

    public abstract String getItemNome();

    public abstract String getScreenName();

    public abstract int getGenderCode();

    public abstract int getTelaIndex();

    public abstract void startAuthorization();

    public abstract boolean authorizeClient();

    public void irParaTermoDeUso(View view) {
        Bundle param = new Bundle();
        param.putString("categoria",getCategoria());
        // item_nome is added only when the subclass's name is non-empty.
        if (!getItemNome().isEmpty()) {
            param.putString("item_nome",getItemNome());
        }
        this.analytics.logEvent("exibir_termos",param);

        // The terms activity is started from the runtime class of the object sdkManager resolves,
        // with VERTERMO true and the subclass's terms URL.
        Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(TermoDeUsoActivity.class).getClass());

        intent.putExtra("VERTERMO", true);
        intent.putExtra("URL",getTermosUrl());
        startActivity(intent);
    }

    /**
     * Logs autorizar_parceiro before calling the subclass's startAuthorization, so the event is
     * recorded whatever the request's outcome.
     */
    public void onClickAutorizar(View view) {
        Bundle extras = new Bundle();
        extras.putString("categoria",getCategoria());
        if (!getItemNome().isEmpty()) {
            extras.putString("item_nome",getItemNome());
        }
        this.analytics.logEvent("autorizar_parceiro",extras);

        startAuthorization();

    }

    /**
     * Logs cancelar_autorizar_parceiro and closes the screen without setting a result.
     */
    public void onClickCancelar(View view) {
        Bundle extras = new Bundle();
        extras.putString("categoria",getCategoria());
        if (!getItemNome().isEmpty()) {
            extras.putString("item_nome",getItemNome());
        }
        this.analytics.logEvent("cancelar_autorizar_parceiro",extras);
        finish();

    }
}
