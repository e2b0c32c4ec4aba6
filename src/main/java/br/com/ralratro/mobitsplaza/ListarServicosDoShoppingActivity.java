/*
 * Loads the shopping centre's service list through MultiModeRequest and shows it in a
 * ListarServicosDoShoppingFragment, or an empty view. It follows the same pattern as the
 * promotions screen: a cancellable progress dialog, ConnectionListener callbacks, and a fragment
 * that gets the list under "servicosShopping". The navigation type changes when the screen is
 * opened with the "veioDaBuscaInteligente" extra. A null result is treated as empty. onDestroy
 * cancels the request and clears the field, but does not dismiss the dialog.
 */
package br.com.ralratro.mobitsplaza;

import androidx.fragment.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.material.snackbar.Snackbar;

import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.MultiModeRequest;
import app.session.AccountStorage;
import app.ui.ListarServicosCancelListener;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;

import analytics.AnalyticsTracker;

import app.model.ServicoItem;

import java.util.ArrayList;

/** Tela que exibe uma lista com os serviços do shopping. */
public class ListarServicosDoShoppingActivity extends NavigationActivity implements ConnectionListener {
  /**
   * In-flight request. It is cancelled and set to null in onDestroy.
   */
  public MultiModeRequest presenter;
  public ProgressDialog progressDialog;
  public ArrayList<ServicoItem> servicosShopping;

  /**
   * Called from onCreate and from the refresh item. Unlike the promotions screen, the dialog is
   * shown before the request starts.
   */
  public final void carregarServicos() {
    this.showContentView(R.id.servicos_shopping_wrapper_layout);

    this.progressDialog = ProgressDialog.show(this, null, this.getString(R.string.carregando), true);
    this.progressDialog.setCancelable(true);
    // Cancelling the dialog is handled by ListarServicosCancelListener, which receives this
    // activity.
    this.progressDialog.setOnCancelListener(new ListarServicosCancelListener(this));

    this.presenter = new MultiModeRequest(this, AccountStorage.getAccountCookie(this), 2);
    this.presenter.start();
  }

  @Override
  public final int getEmptyImageResource() {
    return R.drawable.sem_servicos;
  }

  @Override
  public final int getEmptyTextResource() {
    return R.string.nao_ha_servicos_do_shopping;
  }

  @Override
  public final int getNavigationType() {
    // For example, an intent with veioDaBuscaInteligente true uses the config_sem_menu_com_up
    // integer resource. A missing intent or a false or absent extra keeps the base class's type.
    if (this.getIntent() != null && this.getIntent().getBooleanExtra("veioDaBuscaInteligente", false)) {
      return this.getResources().getInteger(R.integer.config_sem_menu_com_up);
    }

    return super.getNavigationType();
  }

  @Override
  public final void conexaoRetornouComErro(HttpTask task) {
    if (this.progressDialog.isShowing()) {
      this.progressDialog.dismiss();
    }

    // Logs the error's own message rather than a fixed string.
    Log.e(this.getClass().getSimpleName(), task.error.getMessage());

    // Codes -1000 and -1002 show the no-internet view. Other codes show the message in a Snackbar
    // over the list layout.
    if (task.error.getCode() == -1000 || task.error.getCode() == -1002) {
      this.showNoInternetView(R.id.servicos_shopping_wrapper_layout);
    }
    else {
      Snackbar.make(this.findViewById(R.id.lista_servicos_shopping_layout), task.error.getMessage(), Snackbar.LENGTH_LONG).show();
    }
  }

  @Override
  public final void conexaoRetornouComSucesso(HttpTask task) {
    // Unchecked cast of the task result to an ArrayList of ServicoItem.
    this.servicosShopping = (ArrayList<ServicoItem>) task.getResult();

    // Both null and empty results go to the empty view. Here showContentView(null) is not called
    // first.
    if (this.servicosShopping != null && !this.servicosShopping.isEmpty()) {
      ListarServicosDoShoppingFragment fragment = (ListarServicosDoShoppingFragment) RalratroApp.sdkManager.resolve(ListarServicosDoShoppingFragment.class);
      Bundle arguments = new Bundle();
      arguments.putParcelableArrayList("servicosShopping", this.servicosShopping);
      fragment.setArguments(arguments);
      FragmentManager supportFragmentManager = this.getSupportFragmentManager();
      FragmentTransaction transaction = supportFragmentManager.beginTransaction();
      transaction.replace(R.id.shopping_servicos_frag, fragment);
      // Commits even if the activity's state has already been saved.
      transaction.commitAllowingStateLoss();
    }
    else {
      this.showEmptyListView(R.id.servicos_shopping_wrapper_layout);
    }

    // The dialog is dismissed after the fragment or the empty view is in place.
    if (this.progressDialog.isShowing()) {
      this.progressDialog.dismiss();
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
    this.setContentView(R.layout.servicos_shopping);

    // Empty until the first successful response replaces it.
    this.servicosShopping = new ArrayList<>();

    this.showEmptyState();
    this.carregarServicos();
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    this.getMenuInflater().inflate(R.menu.menu_bt_atualizar, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public final void onDestroy() {
    if (this.presenter != null) {
      this.presenter.cancelRequest();
      // Cleared after cancelling, so the activity no longer holds the request.
      this.presenter = null;
    }

    super.onDestroy();
  }

  public final boolean onOptionsItemSelected(MenuItem item) {
    // Refresh reloads without logging an analytics event.
    if (item.getItemId() == br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.menu_bt_atualizar) {
      this.carregarServicos();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Reported on every resume.
    AnalyticsTracker.trackScreen(this, this.getString(R.string.ga_servicos_do_shopping));
  }
}
