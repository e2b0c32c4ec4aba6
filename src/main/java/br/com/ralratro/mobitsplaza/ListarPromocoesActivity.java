/*
 * Loads the shopping centre's promotions from the network and shows them in a list fragment.
 * Loading runs when the screen is created, from the refresh menu item, and after returning from an
 * integration screen, with a cancellable progress dialog while the request runs. The activity is
 * the request's ConnectionListener. On success it shows either the empty-list view or a new
 * ListarPromocoesFragment that holds the list. On error it shows either the no-internet view or a
 * Snackbar. The fragment reports taps back through onPromocaoSelecionada, which opens either an
 * integration intent or the detail screen.
 */
package br.com.ralratro.mobitsplaza;

import androidx.fragment.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.material.snackbar.Snackbar;

import app.network.BaseRequest;
import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.PromoListRequest;
import app.session.AccountStorage;
import app.ui.ListarPromocoesCancelListener;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;

import integration.CartaoIntentFactory;

import app.model.Promocao;

import analytics.AnalyticsTracker;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** Tela que exibe uma lista com as promoções. */
public class ListarPromocoesActivity extends NavigationActivity implements ConnectionListener, ListarPromocoesFragment.PromocaoSelecionadaListener {
  /**
   * Request currently in flight. It is replaced on every load and cancelled in onDestroy.
   */
  public BaseRequest presenter;
  public ProgressDialog progressDialog;
  /**
   * Latest list received. It starts empty in onCreate, is replaced by each successful result, and
   * is handed to the fragment.
   */
  public ArrayList<Promocao> promocoes;

  /**
   * Called from onCreate, from the refresh item and from onActivityResult. Each call resets the
   * wrapper to its content view and starts a new request with the current account cookie.
   */
  public final void carregarPromocoes() {
    this.showContentView(R.id.promocoes_wrapper_layout);

    this.hideEmptyList();
    this.presenter = new PromoListRequest(this, this, AccountStorage.getAccountCookie(this));
    this.presenter.start();
    // The dialog is indeterminate. Cancelling it is handled by ListarPromocoesCancelListener,
    // which receives this activity.
    this.progressDialog = ProgressDialog.show(this, null, this.getString(R.string.carregando), true);
    this.progressDialog.setCancelable(true);
    this.progressDialog.setOnCancelListener(new ListarPromocoesCancelListener(this));
  }

  @Override
  public final int getEmptyImageResource() {
    return R.drawable.sem_promocoes;
  }

  @Override
  public final int getEmptyTextResource() {
    return R.string.nao_ha_promocoes;
  }

  @Override
  public final void conexaoRetornouComErro(HttpTask task) {
    // Dismiss only if still showing, because the user may already have cancelled the dialog.
    if (this.progressDialog.isShowing()) {
      this.progressDialog.dismiss();
    }

    Log.e(this.getClass().getSimpleName(), this.getResources().getString(R.string.erro_conexao_promocoes));
    // Codes -1000 and -1002 replace the wrapper with the no-internet view. Any other code keeps
    // the current screen and shows the error message in a Snackbar.
    if (task.error.getCode() == -1000 || task.error.getCode() == -1002) {
      this.showNoInternetView(R.id.promocoes_wrapper_layout);
    }
    else {
      Snackbar.make(this.findViewById(R.id.lista_promocoes_layout), task.error.getMessage(),
          Snackbar.LENGTH_LONG).show();
    }
  }

  @Override
  public final void conexaoRetornouComSucesso(HttpTask task) {
    // Unchecked cast: the task's result is used as an ArrayList of Promocao.
    this.promocoes = (ArrayList<Promocao>) task.getResult();
    if (this.promocoes.size() == 0) {
      // An empty list clears the content view before the empty state is shown over the wrapper.
      this.showContentView(null);
      this.showEmptyListView(R.id.promocoes_wrapper_layout);
    }
    else {
      // The fragment comes from sdkManager.resolve rather than a constructor. The list goes under
      // the key "promocoes", which the fragment reads in its onCreate.
      ListarPromocoesFragment fragment = (ListarPromocoesFragment) RalratroApp.sdkManager.resolve(ListarPromocoesFragment.class);
      Bundle arguments = new Bundle();
      arguments.putParcelableArrayList("promocoes", this.promocoes);
      fragment.setArguments(arguments);
      FragmentManager supportFragmentManager = this.getSupportFragmentManager();
      FragmentTransaction transaction = supportFragmentManager.beginTransaction();
      transaction.replace(R.id.promocoes_lista_frag, fragment);
      // commitAllowingStateLoss lets the replace run even when the response arrives after the
      // activity's state was saved.
      transaction.commitAllowingStateLoss();
    }

    // The dialog is dismissed only after the list or the empty view is in place.
    if (this.progressDialog.isShowing()) {
      this.progressDialog.dismiss();
    }
  }

  @Override
  public final void onPromocaoSelecionada(Promocao promocao) {
    Bundle param = new Bundle();
    // Both values pass through truncate before they are logged with the selection event.
    param.putString("categoria", this.truncate(this.getString(R.string.ga_promocao)));
    param.putString("item_nome", this.truncate(String.valueOf(promocao.titulo)));
    this.analytics.logEvent("selecionar_item_na_lista", param);

    // Integrated promotions read the stored client JSON. A missing or unparsable value becomes an
    // empty object, and a missing or null "cpf" becomes "". For example, a stored {"cpf":null}
    // gives cpf "".
    if (promocao.integrada) {
      SharedPreferences sharedPreferences = this.getSharedPreferences("cliente", MODE_PRIVATE);
      JSONObject jsonClienteObjeto;
      try {
        String clienteObjeto = sharedPreferences.getString("cliente_objeto", "");
        jsonClienteObjeto = new JSONObject(clienteObjeto);
      }
      catch (JSONException e) {
        jsonClienteObjeto = new JSONObject();
      }
      JSONObject link = promocao.dadosIntegracao;
      String cookie = AccountStorage.getAccountCookie(this);
      String cpf;
      try {
        cpf = jsonClienteObjeto.isNull("cpf") ? "" : jsonClienteObjeto.getString("cpf");
      }
      catch (JSONException e) {
        cpf = "";
      }
      Intent intent = CartaoIntentFactory.criarIntent(this, link, cookie, cpf);
      // A null intent from the factory falls through to the normal detail screen below.
      if (intent != null) {
        // Request code 1 is the one onActivityResult checks for.
        this.startActivityForResult(intent, 1);
        return;
      }
    }

    // The launched class is the runtime class of the resolved instance. The tapped promotion is
    // passed as the extra "promocao".
    Intent intent = new Intent(this.getApplicationContext(), RalratroApp.sdkManager.resolve(PromocaoActivity.class).getClass());
    intent.putExtra("promocao", promocao);
    startActivity(intent);

  }

  /**
   * Only request code 1 is handled, and the list is reloaded whatever the result code. Result code
   * 13 also logs out and brings DestaquesActivity to the front, where CLEAR_TOP with SINGLE_TOP
   * clears any activities above an existing instance.
   */
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == 1) {
      this.carregarPromocoes();

      if (resultCode == 13) {
        AccountStorage.logout(this);

        Intent intentDestaques = new Intent(this, RalratroApp.sdkManager.resolve(DestaquesActivity.class).getClass());
        intentDestaques.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intentDestaques);
      }
    }
  }

  @Override
  public final void onBackPressed() {
    // Avisar a activity pai que pressionou o butao "voltar".
    this.setResult(RESULT_OK);

    super.onBackPressed();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.lista_promocoes);

    // Empty list until the first response replaces it.
    this.promocoes = new ArrayList<>();

    this.showEmptyState();
    this.carregarPromocoes();
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    this.getMenuInflater().inflate(R.menu.menu_bt_atualizar, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public final void onDestroy() {
    // The dialog is dismissed and the pending request cancelled before the base class tears down
    // the activity.
    if (this.progressDialog != null) {
      this.progressDialog.dismiss();
    }

    if (this.presenter != null) {
      this.presenter.cancelRequest();
    }

    super.onDestroy();
  }

  public final boolean onOptionsItemSelected(MenuItem item) {
    // The refresh item's id comes from the integradoreasypromo R class. A refresh logs
    // "recarregar_lista" and then reloads.
    if (item.getItemId() == br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.menu_bt_atualizar) {
      Bundle param = new Bundle();
      param.putString("categoria", this.truncate(this.getString(R.string.ga_promocao)));
      this.analytics.logEvent("recarregar_lista", param);

      this.carregarPromocoes();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public final void onResume() {
    super.onResume();
    // The screen view is reported on every resume, not only on creation.
    AnalyticsTracker.trackScreen(this, this.getString(R.string.ga_promocoes));
  }
}
