/*
 * Loyalty benefits list that fetches its data once the host activity is created, but only when the
 * beneficios_fidelidade_habilitado resource is true. baixarBeneficios shows the progress layout
 * and starts a BenefitsRequest with the stored account cookie. The two ConnectionListener
 * callbacks then hide the progress layout and either fill the list through BenefitsAdapter or
 * report the error. Both callbacks do nothing when the activity is gone or finishing, and
 * onDestroyView cancels a pending request.
 */
package br.com.ralratro.mobitsplaza;

import androidx.appcompat.app.AlertDialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.material.snackbar.Snackbar;

import adapters.BenefitsAdapter;
import analytics.AnalyticsTracker;
import app.ui.listeners.FidelidadeDialogClickListener;
import app.network.BenefitsRequest;
import app.network.ConnectionListener;
import app.network.HttpTask;
import app.session.AccountStorage;
import app.session.BenefitCategory;
import app.ui.RalratroApp;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class BeneficiosFidelidadeFragment extends RalratroPlazaFragment implements ConnectionListener {

    private ArrayList<BenefitCategory> listaDeBeneficios;

    private ListView listView;

    private BenefitsRequest conexao;

    private RelativeLayout progressBarLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lista_beneficios_frag, container, false);
        listView = view.findViewById(android.R.id.list);
        listView.setScrollingCacheEnabled(false);
        progressBarLayout = view.findViewById(R.id.beneficios_fidelidade_progressbar);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set before any download, so the field is non-null even when benefits are disabled.
        listaDeBeneficios = new ArrayList<>();

        if (RalratroApp.appContext.getResources().getBoolean(R.bool.beneficios_fidelidade_habilitado)) {
            baixarBeneficios();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels an unfinished request when the view goes away and drops the reference.
        if (conexao != null) {
            conexao.cancelRequest();
            conexao = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.trackScreen(getActivity(),getActivity().getApplication().getString(R.string.ga_beneficios_fidelidade));
    }

    private void baixarBeneficios() {
        mostrarCarregando();
        conexao = new BenefitsRequest(this, AccountStorage.getAccountCookie(getActivity()));
        conexao.start();
    }

    private void mostrarCarregando() {
        progressBarLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void esconderCarregando() {
        progressBarLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void conexaoRetornouComErro(HttpTask task) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            esconderCarregando();
            // The list is hidden again on error, even though esconderCarregando has just made it
            // visible.
            listView.setVisibility(View.GONE);

            // Code -401 is handled as an expired session: the user is logged out, and the dialog's
            // OK is passed to FidelidadeDialogClickListener together with code 1 and this
            // fragment.
            if (task.error.getCode() == -401) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle(R.string.aviso);
                alertDialog.setMessage(R.string.erro_sessao_expirada);
                alertDialog.setPositiveButton(android.R.string.ok, new FidelidadeDialogClickListener(1, this));
                alertDialog.show();
                AccountStorage.logout(requireContext());
            } else {
                Snackbar.make(requireView(), R.string.nao_possivel_obter_beneficios_fidelidade, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask task) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            esconderCarregando();

            // The task result is cast unchecked to a list of BenefitCategory.
            listaDeBeneficios = (ArrayList<BenefitCategory>) task.getResult();
            // An empty result hides the list, but the adapter is still set on it.
            if (listaDeBeneficios.size() > 0) {
                listView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.GONE);
            }

            BenefitsAdapter adapter = new BenefitsAdapter(getActivity(), listaDeBeneficios);
            listView.setAdapter(adapter);
        }
    }

    private void onSessionErrorDialogDismissed(DialogInterface dialog, int which) {
        irParaInicio(getContext());
    }

    /**
     * Static entry point to the private dismissal handler, so code outside this class can send the
     * user to the start screen through irParaInicio.
     */
    public static void handleDialogClick(final BeneficiosFidelidadeFragment activity, final DialogInterface dialog, final int which) {
        activity.onSessionErrorDialogDismissed(dialog, which);
    }

}
