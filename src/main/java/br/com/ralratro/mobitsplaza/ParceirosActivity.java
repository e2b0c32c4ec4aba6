/*
 * Builds the screen that lists the partners the signed-in client has shared data with, and lets
 * the client revoke an active authorization. loadPartners reads each partner's identity object
 * from the stored Cliente JSON and, for each partner whose terms were accepted or revoked, calls
 * addPartnerItem. addPartnerItem compares the acceptance and revocation dates to choose the state,
 * then addPartnerView inflates a card with a revoke button for authorized partners. The result of
 * a revocation comes back through the two ConnectionListener callbacks, which close
 * progressDialog, log an analytics event, and then either save the returned client and rebuild the
 * list or show a dialog. The request and progressDialog fields are read here but assigned
 * elsewhere.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.componente.ButtonCustomFont;
import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.ui.NavigationActivity;
import app.ui.ParceirosFlagClickListener;
import app.ui.RevogacaoClickListener;
import app.ui.listeners.FidelidadeDialogClickListener;
import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.TermsRevocationRequest;
import analytics.AnalyticsTracker;

import app.model.Cliente;

import org.json.JSONException;
import org.json.JSONObject;

public class ParceirosActivity extends NavigationActivity implements ConnectionListener {
    public static final int REQUEST_CODE = 0;

    public LinearLayout parceirosList;
    /**
     * Assigned outside this class; onDestroy cancels it if it is still set when the activity is
     * destroyed.
     */
    public TermsRevocationRequest request;
    /**
     * Both connection callbacks call isShowing on it without a null check, so it must be set
     * before any revocation request completes.
     */
    public ProgressDialog progressDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parceiros);
        parceirosList = findViewById(R.id.parceiros_lista);
        // The list is built here, not in onResume, so it is rebuilt only after a successful
        // revocation in conexaoRetornouComSucesso.
        loadPartners();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_parceiros));
    }

    public final void loadPartners() {
        // Clearing the container first keeps repeated calls from stacking duplicate cards.
        parceirosList.removeAllViews();
        Cliente cliente = new Cliente(this);

        String identidadeNomeVar;
        String parceiroNomeVar;
        String parceiroDadosVar;

        boolean hasPartners = false;

        // A partner is listed once its terms have been accepted or revoked
        boolean nepos = false;
        // isNull is true both for a missing key and for a JSON null; any JSONException is
        // swallowed, which leaves the flag false and hides the partner.
        try {
            if (!cliente.json.isNull("identidade_nepos")) {
                JSONObject identidadeNepos = cliente.json.getJSONObject("identidade_nepos");

                if (!identidadeNepos.isNull("termo_aceito_em") || !identidadeNepos.isNull("termo_revogado_em")) {
                    nepos = true;
                }
            }
        } catch (JSONException e) {}

        // This partner uses compile-time R ids, while the partners below look up their strings by
        // name at run time.
        if (nepos) {
            addPartnerItem(
                    R.string.nepos_nome,
                    R.string.nepos_parceiro,
                    R.string.nepos_dados,
                    cliente.getNeposAceito(),
                    cliente.getNeposRevogado(),
                    "/api/v1/nepos/revogar.json"
            );
            hasPartners = true;
        }

        identidadeNomeVar = "foodstop_nome";
        parceiroNomeVar = "foodstop_parceiro";
        parceiroDadosVar = "foodstop_dados";

        // getIdentifier returns 0 when no string of that name exists in this build, and the check
        // below uses that 0 to skip the partner.
        int foodstopNomeID = getResources().getIdentifier(identidadeNomeVar, "string", getPackageName());
        int foodstopParceiroID = getResources().getIdentifier(parceiroNomeVar, "string", getPackageName());
        int foodstopDadosID = getResources().getIdentifier(parceiroDadosVar, "string", getPackageName());

        boolean onyo = false;
        try {
            if (!cliente.json.isNull("identidade_onyo_web")) {
                JSONObject identidadeOnyoWeb = cliente.json.getJSONObject("identidade_onyo_web");

                if (!identidadeOnyoWeb.isNull("termo_aceito_em") || !identidadeOnyoWeb.isNull("termo_revogado_em")) {
                    onyo = true;
                }
            }
        } catch (JSONException e) {}

        // The partner is shown only if its terms flag is set and both its name and partner strings
        // exist; the dados id is not checked.
        if (onyo && foodstopNomeID != 0 && foodstopParceiroID != 0) {
            addPartnerItem(
                    foodstopNomeID,
                    foodstopParceiroID,
                    foodstopDadosID,
                    cliente.getOnyoAceito(),
                    cliente.getOnyoRevogado(),
                    "/api/v2/integracao/redirecionamento/onyo_web/revogar.json"
            );
            hasPartners = true;
        }

        identidadeNomeVar = "scardlet_nome";
        parceiroNomeVar = "scardlet_parceiro";
        parceiroDadosVar = "scardlet_dados";

        int scardletNomeID = getResources().getIdentifier(identidadeNomeVar, "string", getPackageName());
        int scardletParceiroID = getResources().getIdentifier(parceiroNomeVar, "string", getPackageName());
        int scardletDadosID = getResources().getIdentifier(parceiroDadosVar, "string", getPackageName());

        boolean scardlet = false;
        try {
            if (!cliente.json.isNull("identidade_scardlet")) {
                JSONObject identidadeScardlet = cliente.json.getJSONObject("identidade_scardlet");

                if (!identidadeScardlet.isNull("termo_aceito_em") || !identidadeScardlet.isNull("termo_revogado_em")) {
                    scardlet = true;
                }
            }
        } catch (JSONException e) {}

        if (scardlet && scardletNomeID != 0 && scardletParceiroID != 0) {
            addPartnerItem(
                    scardletNomeID,
                    scardletParceiroID,
                    scardletDadosID,
                    cliente.getScardletAceito(),
                    cliente.getScardletRevogado(),
                    "/api/v2/integracao/redirecionamento/scardlet/revogar.json"
            );
            hasPartners = true;
        }

        identidadeNomeVar = "tagme_nome";
        parceiroNomeVar = "tagme_parceiro";
        parceiroDadosVar = "tagme_dados";

        int tagmeNomeID = getResources().getIdentifier(identidadeNomeVar, "string", getPackageName());
        int tagmeParceiroID = getResources().getIdentifier(parceiroNomeVar, "string", getPackageName());
        int tagmeDadosID = getResources().getIdentifier(parceiroDadosVar, "string", getPackageName());

        boolean tagme = false;
        try {
            if (!cliente.json.isNull("identidade_tagme")) {
                JSONObject identidadeTagum = cliente.json.getJSONObject("identidade_tagme");

                if (!identidadeTagum.isNull("termo_aceito_em") || !identidadeTagum.isNull("termo_revogado_em")) {
                    tagme = true;
                }
            }
        } catch (JSONException e) {}

        if (tagme && tagmeNomeID != 0 && tagmeParceiroID != 0) {
            addPartnerItem(
                    tagmeNomeID,
                    tagmeParceiroID,
                    tagmeDadosID,
                    cliente.getTagmeAceito(),
                    cliente.getTagmeRevogado(),
                    "/api/v2/integracao/redirecionamento/tagme/revogar.json"
            );
            hasPartners = true;
        }

        // The empty-state layout is only made visible here; these ids come from a different
        // package's R class.
        if (!hasPartners) {
            LinearLayout emptyView = findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.lista_vazia_layout);
            emptyView.setVisibility(View.VISIBLE);

            TextViewCustomFont emptyText = emptyView.findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.lista_vazia_texto);
            emptyText.setText(R.string.lista_parceiro_lista_vazia);

            ImageView emptyImage = emptyView.findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.lista_vazia_img);
            emptyImage.setImageDrawable(getDrawable(R.drawable.sem_compartilhar));
        }
    }

    /**
     * accepted and revoked must both be non-null, because after dereferences the first and reads
     * the time of the second.
     */
    public final void addPartnerItem(int nameId, int partnerNameId, int fieldsId, Date accepted, Date revoked, String revokeUrl) {
        // The partner counts as authorized only if acceptance is strictly later than revocation,
        // so equal timestamps count as revoked. For example, if accepted is five days after
        // revoked, authorized is true and the acceptance date is shown.
        boolean authorized = accepted.after(revoked);
        Date date = authorized ? accepted : revoked;

        // The pattern gives a two-digit day and month and a four-digit year, in the device's
        // default time zone.
        String formattedDate = new SimpleDateFormat("dd/MM/yyyy").format(date);
        String name = getString(nameId);
        String partnerName = getString(partnerNameId);
        String fields = getString(fieldsId);

        addPartnerView(name, partnerName, formattedDate, fields, revokeUrl, authorized);
    }

    public final void addPartnerView(String nome, String parceiro, String acao, String dados, String url, boolean isAutorizado) {
        // Inflating with attachToRoot false takes its layout params from parceirosList, and the
        // explicit addView then attaches it exactly once.
        View partnerView = getLayoutInflater().inflate(R.layout.parceiros_celula, parceirosList, false);
        parceirosList.addView(partnerView);

        TextViewCustomFont tituloNome = partnerView.findViewById(R.id.parceiro_titulo);
        // The title shows the partner name and the subtitle shows the identity name, the reverse
        // of the parameter order.
        tituloNome.setText(parceiro);

        TextViewCustomFont subtituloNome = partnerView.findViewById(R.id.parceiro_subtitulo);
        subtituloNome.setText(nome);

        ImageView autorizacaoImage = partnerView.findViewById(R.id.parceiro_autorizacao_image);
        TextViewCustomFont autorizacao = partnerView.findViewById(R.id.parceiro_autorizacao);
        ButtonCustomFont revogar = partnerView.findViewById(R.id.parceiro_revogar);

        if (isAutorizado) {
            autorizacaoImage.setImageDrawable(getDrawable(R.drawable.ico_parceiro_autorizado));
            // acao is the formatted date, placed into the authorized-on format string.
            autorizacao.setText(getString(R.string.parceiro_autorizado_em, acao));
            revogar.setVisibility(View.VISIBLE);
            // The listener gets the partner name, the identity name and the revoke URL for the
            // card it belongs to.
            revogar.setOnClickListener(new RevogacaoClickListener(this, parceiro, nome, url));
        } else {
            autorizacaoImage.setImageDrawable(getDrawable(R.drawable.ico_parceiro_revogado));
            autorizacao.setText(getString(R.string.parceiro_revogado_em, acao));
            // GONE rather than INVISIBLE, so a revoked card takes no space for the button.
            revogar.setVisibility(View.GONE);
        }

        TextViewCustomFont dadosEnviados = partnerView.findViewById(R.id.parceiro_dados_descricao);
        dadosEnviados.setText(dados);
    }

    @Override
    public final void conexaoRetornouComSucesso(HttpTask task) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // The cast assumes every task reported to this listener is a TermsRevocationRequest; any
        // other task type would throw ClassCastException.
        TermsRevocationRequest revocationRequest = (TermsRevocationRequest) task;
        logItemDeleted(revocationRequest, true);

        // The result is expected to be the updated Cliente, and it is saved as the signed-in client.
        Cliente cliente = (Cliente) task.getResult();
        cliente.save(this);

        Integer statusCode = task.statusCode;
        // A 208 status is answered with the already-revoked message instead of a refresh; the
        // client returned by the task has still been saved just above.
        if (statusCode.intValue() == 208) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.actionbar_aviso);
            builder.setMessage(R.string.erro_ja_revogado);
            builder.setPositiveButton(R.string.ok, new FidelidadeDialogClickListener(3, this));
            builder.setCancelable(false);
            builder.create().show();

        } else {
            // Rebuilding reads the Cliente just saved, so the revoked partner's card now shows the
            // revoked state.
            loadPartners();
        }
    }

    @Override
    public final void conexaoRetornouComErro(HttpTask task) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        TermsRevocationRequest revocationRequest = (TermsRevocationRequest) task;
        logItemDeleted(revocationRequest, false);

        // The error code -401 selects the logoff flag passed to the dialog's button listener.
        boolean logoff = task.error.getCode() == -401;

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.actionbar_aviso);
        String message = task.error.getMessage();
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new ParceirosFlagClickListener(this, logoff));
        // Non-cancelable, so the dialog can only be closed through the OK button and its listener.
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    public final void onDestroy() {
        // Cancels any revocation still in progress before the activity goes away.
        if (request != null) {
            request.cancelRequest();
        }

        if (progressDialog != null) {
            // Dismissing here keeps a showing dialog from outliving the activity's window.
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * Called from both connection callbacks with result true on success and false on error, so
     * every finished revocation logs exactly one event.
     */
    public final void logItemDeleted(TermsRevocationRequest revocationRequest, boolean result) {
        String termsText = revocationRequest.termsText;

        Bundle params = new Bundle();
        // The category and item type pass through the inherited truncate method before they are
        // logged.
        params.putString("categoria", truncate(getString(R.string.ga_parceiro)));
        params.putString("sucesso", getString(result ? R.string.ga_sucesso_sim : R.string.ga_sucesso_nao));
        params.putString("item_tipo", truncate(termsText));
        // analytics is inherited from the superclass; the event name is the same for success and
        // failure, and only the sucesso parameter tells them apart.
        analytics.logEvent("excluir_item_concluido", params);
    }
}
