/*
 * Main screen activity. On creation it uses stored preferences to send a first-time user to a
 * migration or account-instructions screen. It records the logged-in client for analytics, may
 * force a password change, and starts the beacon flow: location permission, then Bluetooth, then a
 * geofence test, then monitoring. In the subclass it also hosts a search action view: Enter sends
 * a SearchRequest, the ConnectionListener callbacks render the sections, and a tap opens the
 * matching detail screen under request code 1. SearchQueryListener writes textoPendente and
 * termoBusca, and buscaTask holds the single in-flight search.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import integration.CartaoIntentFactory;


import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.model.Cliente;
import app.model.Cupom;
import app.model.Espetaculo;
import app.model.Evento;
import app.model.Filme;
import app.model.InstrucaoConta;
import app.model.ItemBusca;
import app.model.Loja;
import app.model.ModalitySection;
import app.model.Oferta;
import app.model.Promocao;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.adapters.ModalityListAdapter;
import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.SearchRequest;
import app.session.AccountStorage;
import app.session.AlertHelper;
import app.ui.AppSettingsClickListener;
import app.ui.BluetoothEnableClickListener;
import app.ui.DismissClickListener2;
import app.ui.FocusSearchRunnable;
import app.ui.MigrationInstructionActivity;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;
import app.ui.OkPermissaoListener;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.AnalyticsTracker;

import permission.PermissionChecker;

public class DestaquesActivity
  extends NavigationActivity
  implements ConnectionListener
{
  public Cliente sessao;
  public RelativeLayout layoutPesquisa;
  public ListView listaResultados;
  public ProgressBar progressoPesquisa;
  public LinearLayout avisoPesquisa;
  public TextView textoSemResultado;
  /**
   * Cleared by limparResultados and by SearchQueryListener when the text drops under three
   * characters; replaced outright by the task result on success.
   */
  public ArrayList<ModalitySection> resultados;
  public ModalityListAdapter adapter;
  public SearchView searchView;
  /**
   * The term last sent to the server; Enter compares it with textoPendente to skip repeat
   * searches, and collapsing the search view resets it to "".
   */
  public String termoBusca;
  /**
   * Latest text typed, written by SearchQueryListener on every change; copied into termoBusca when
   * Enter starts a search.
   */
  public String textoPendente;
  public MenuItem menuBusca;
  /**
   * Once the menu item exists, onResume collapses the search when this is true and then sets it. A
   * detail screen closing with RESULT_OK under code 1 clears it first, so the search stays open
   * with its results.
   */
  public boolean returnedFromActivity;
  public boolean veioDePush;
  public SharedPreferences prefs;
  /**
   * At most one search is kept: a new Enter cancels the previous request, and onDestroy cancels
   * whatever is left.
   */
  public SearchRequest buscaTask;
  /**
   * Computed once here; gates the beacon checks in onCreate and onResume.
   */
  public boolean fullLabEnabled;
  public DestaquesActivity activity;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.resultados = new ArrayList<>();
    this.termoBusca = "";
    this.textoPendente = "";
    this.activity = this;
    
    // Stays "" when there is no intent; it is only logged when the screen was opened from a push.
    String notificationContent = "";
    Intent intent = getIntent();
    if (intent != null)
    {
      notificationContent = intent.getStringExtra("textoNotificacao");
      String openUrlExterno = intent.getStringExtra("urlExternoNotificacao");
      boolean openExternal = intent.getBooleanExtra("abreUrlExterno", false);
      if (openExternal) {
        openLink(openUrlExterno);
      }
      this.veioDePush = intent.getBooleanExtra("veioDePush", false);
    }
    this.fullLabEnabled = PermissionChecker.isBeaconFeatureAvailable(this);
    boolean showFullLabDialog = intent.getBooleanExtra("notificacaoBluetoothFullLab", false);
    this.prefs = getSharedPreferences(getString(br.com.ralratro.mobitsplaza.integradoreasypromo.R.string.shared_pref_prefix), 0);
    // The flag defaults to true, so a fresh install enters here; in this class it becomes false
    // only when the account-instructions screen returns RESULT_CANCELED. Branches are tried in
    // order: a non-empty fidelity cookie, then a non-empty stored client object, then the
    // instructions.
    if (this.prefs.getBoolean("primeiroAcesso", true)) {
      if (!getSharedPreferences("fidelidade", 0).getString("cookie_fidelidade", "").equalsIgnoreCase(""))
      {
        Intent i = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(InstrucoesMigracaoActivity.class).getClass());
        // Both migration screens report back under 3001, where the fidelity cookie is moved to
        // account storage and removed.
        startActivityForResult(i, 3001);
      }
      else if (!getSharedPreferences("cliente_ntk", 0)
        .getString("cliente_ntk_objeto", "").equalsIgnoreCase(""))
      {
        Intent i = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(MigrationInstructionActivity.class).getClass());
        startActivityForResult(i, 3001);
      }
      else
      {
        // One step per entry of the background-colour array; the other three arrays are read at
        // the same index, so they are expected to line up with it. A missing id reads as 0.
        ArrayList<InstrucaoConta> instrucoes = new ArrayList();
        
        TypedArray vTAImagens = getResources().obtainTypedArray(R.array.conta_instrucoes_imagens);
        TypedArray vTATitulos = getResources().obtainTypedArray(R.array.conta_instrucoes_titulos);
        TypedArray vTADescricoes = getResources().obtainTypedArray(R.array.conta_instrucoes_descricoes);
        TypedArray vTACoresFundo = getResources().obtainTypedArray(R.array.conta_instrucoes_cor_fundo);
        for (int i = 0; i < vTACoresFundo.length(); i++)
        {
          InstrucaoConta instrucao = new InstrucaoConta();
          instrucao.posicao = i;
          instrucao.imagem = vTAImagens.getResourceId(i, 0);
          instrucao.titulo = vTATitulos.getResourceId(i, 0);
          instrucao.descricao = vTADescricoes.getResourceId(i, 0);
          instrucao.corFundo = vTACoresFundo.getResourceId(i, 0);
          instrucao.mostrarCancelar = true;
          instrucoes.add(instrucao);
        }
        // Each TypedArray is recycled once, after all reads, and is not touched again.
        vTAImagens.recycle();
        vTATitulos.recycle();
        vTADescricoes.recycle();
        vTACoresFundo.recycle();
        Intent i = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(InstrucoesContaActivity.class).getClass());
        i.putExtra("instrucoes", instrucoes);
        // The answer arrives in onActivityResult as 3000.
        startActivityForResult(i, 3000);
      }
    }
    this.sessao = new Cliente(this);
    // An id of 0 means no client is logged in, so analytics gets no user id and no password check
    // runs.
    if (this.sessao.getId() != 0)
    {
      // Hands the logged-in client's id to the analytics SDK
      String userId = this.sessao.getUserId();
      this.analytics.setUserId(userId);
      boolean trocarSenha = false;
      try
      {
        // A missing or non-boolean "troca_senha" leaves the flag false.
        trocarSenha = this.sessao.json.getBoolean("troca_senha");
      }
      catch (JSONException e) {}
      if (trocarSenha)
      {
        Intent i = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(TrocarSenhaContaActivity.class).getClass());
        startActivity(i);
      }
    }
    // With an explicit request in the intent, the checks run at once. With the alert preference
    // on, the dialog shows unless "MAIS_TARDE_ALERTA" equals today's date string, in which case
    // the checks run instead. With it off, the checks run.
    if (this.fullLabEnabled) {
      if (showFullLabDialog)
      {
        verificarLocalizacaoEBluetooth();
      }
      else if (this.prefs.getBoolean("MOSTRAR_ALERTA_FULLLAB", true))
      {
        // Default-locale date with no time, so the match holds for the whole calendar day and only
        // if the stored value was formatted the same way.
        String hoje = DateFormat.getDateInstance().format(new Date());
        String ultimoDia = this.prefs.getString("MAIS_TARDE_ALERTA", "");
        if (ultimoDia.equals(hoje))
        {
          verificarLocalizacaoEBluetooth();
        }
        else
        {
          new AlertaFullLabDialogFragment().show(getSupportFragmentManager(), "ALERTA_FULLLAB_TAG");
        }
      }
      else
      {
        verificarLocalizacaoEBluetooth();
      }
    }
    if (this.veioDePush)
    {
      Bundle event = new Bundle();
      // Every value passes through truncate before it is logged.
      event.putString("categoria", truncate(getString(R.string.ga_notificacao)));
      event.putString("mensagem", truncate(notificationContent));
      this.analytics.logEvent("abrir_notificacao", event);
    }
  }
  
  @Override
  public void onDestroy()
  {
    // Cancels any in-flight search and drops the reference before the activity is torn down.
    if (this.buscaTask != null)
    {
      this.buscaTask.cancelRequest();
      this.buscaTask = null;
    }
    super.onDestroy();
  }
  
  @Override
  public final void onResume()
  {
    super.onResume();
    // Only the subclass builds the search menu, so only it uses this collapse logic.
    if ((this instanceof br.com.ralratro.mobitsplaza.ancar.DestaquesActivity) && 
      (this.menuBusca != null)) {
      if (this.returnedFromActivity) {
        this.menuBusca.collapseActionView();
      }
      this.returnedFromActivity = true;
    }
    if (this.fullLabEnabled) {
      // Monitoring restarts on each resume only when location is granted (plus background location
      // from API 29), the device is inside the geofence and Bluetooth is on. Nothing prompts here;
      // prompting is left to verificarLocalizacaoEBluetooth.
      if ((PermissionChecker.hasLocationFeature(this)) && (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0
        && (Build.VERSION.SDK_INT < 29 || ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_BACKGROUND_LOCATION") == 0)))
      {
        if (estaNoShopping() && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
          ((RalratroApp) getApplication()).startBeaconMonitoring();
        }
      }
    }
    // A screen view is tracked on every resume, not just the first.
    AnalyticsTracker.trackScreen(this, getApplication().getString(R.string.ga_tela_inicial));
  }
  
  /**
   * Compares the last known GPS fix with the configured coordinates, in metres. For example, with
   * a radius string of "300", a fix 250 m away returns true and one 350 m away returns false. With
   * no fix it returns false. The three resource strings must parse as numbers, or valueOf throws
   * NumberFormatException. Both callers check location permission first.
   */
  public final boolean estaNoShopping()
  {
    LocationManager lm = (LocationManager)getSystemService("location");
    Location currentLocation = lm.getLastKnownLocation("gps");
    if (currentLocation != null)
    {
      // An empty provider name suffices; this Location only carries coordinates for distanceTo.
      Location shoppingLocation = new Location("");
      shoppingLocation.setLatitude(Double.valueOf(getString(R.string.latitude_shopping)).doubleValue());
      shoppingLocation.setLongitude(Double.valueOf(getString(R.string.longitude_shopping)).doubleValue());
      
      float distancia = currentLocation.distanceTo(shoppingLocation);
      return distancia < Float.valueOf(getString(R.string.raio_geofence)).floatValue();
    }
    return false;
  }
  
  /**
   * Walks a chain and acts on the first missing step: permission, then Bluetooth, then the
   * geofence. It is re-run when the permission result comes back under 1 and when request code
   * 3002 returns RESULT_OK, so each step is retried until the chain completes or the user stops.
   */
  public final void verificarLocalizacaoEBluetooth()
  {
    if (PermissionChecker.hasLocationFeature(this))
    {
      if (!(ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0
        && (Build.VERSION.SDK_INT < 29 || ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_BACKGROUND_LOCATION") == 0)))
      {
        // Location is requested whenever it is missing, the first time too (the system answers at
        // once, with a denial, once the user has asked not to be asked again).
        // From API 29 background location is requested together with fine location. Both results
        // come back under request code 1.
        requestPermissions(Build.VERSION.SDK_INT >= 29 ? new String[] { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION" } : new String[] { "android.permission.ACCESS_FINE_LOCATION" }, 1);
      }
      else if (!BluetoothAdapter.getDefaultAdapter().isEnabled())
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.fulllab_titulo_dialog_bluetooth);
        builder.setMessage(R.string.fulllab_mensagem_dialog_bluetooth);
        builder.setPositiveButton(R.string.ativar, new BluetoothEnableClickListener(this));
        builder.setNegativeButton(getString(R.string.cancelar), new DismissClickListener2());
        
        Dialog dialogBluetooth = builder.create();
        // The dialog can only be closed through its buttons.
        dialogBluetooth.setCanceledOnTouchOutside(false);
        dialogBluetooth.show();
      }
      else if (estaNoShopping())
      {
        ((RalratroApp) getApplication()).startBeaconMonitoring();
        // The intervention screen opens only when use is not yet authorised and this client has
        // not cancelled it. The flag lives in a preference file named by the client id; for
        // example, id 42 uses file "42".
        if (!PermissionChecker.isFullLabAuthorized(this))
        {
          SharedPreferences prefs = getSharedPreferences("cliente", 0);
          JSONObject jsonObject;
          try
          {
            jsonObject = new JSONObject(prefs.getString("cliente_objeto", ""));
          }
          catch (JSONException e)
          {
            // A missing or corrupt stored client becomes an empty object, so the lookup below
            // leaves the id at 0 and the shared file "0" is used.
            jsonObject = new JSONObject();
          }
          int clienteId = 0;
          try
          {
            clienteId = jsonObject.getInt("id");
          }
          catch (JSONException localJSONException1) {}
          SharedPreferences prefsUsuario = getSharedPreferences(String.valueOf(clienteId), 0);
          
          boolean usuarioCancelouDialog = prefsUsuario.getBoolean("cancelouAutorizacaoDadosFullLab", false);
          if (!usuarioCancelouDialog)
          {
            Intent it = new Intent(this, RalratroApp.sdkManager.resolve(IntervencaoFullLabActivity.class).getClass());
            startActivity(it);
          }
        }
      }
    }
  }
  
  public void irParaShopping(View view)
  {
    Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ShoppingActivity.class).getClass());
    startActivity(intent);
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    super.onActivityResult(requestCode, resultCode, intent);
    // Code 1 is shared by every detail screen opened from the search results.
    if (requestCode == 1)
    {
      this.returnedFromActivity = true;
      if (resultCode == Activity.RESULT_OK) {
        this.returnedFromActivity = false;
      }
    }
    else if (requestCode == 3000)
    {
      // OK from the instructions moves on to account sign-up under 4000. Cancel marks first access
      // as done, so onCreate stops showing the flow. Any other result leaves the flag set, so the
      // flow returns on the next creation.
      if (resultCode == Activity.RESULT_OK)
      {
        Intent i = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(CadastrarContaActivity.class).getClass());
        startActivityForResult(i, 4000);
      }
      else if (resultCode == Activity.RESULT_CANCELED)
      {
        SharedPreferences prefs = getSharedPreferences(getString(br.com.ralratro.mobitsplaza.integradoreasypromo.R.string.shared_pref_prefix), 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("primeiroAcesso", false);
        // commit writes synchronously, so the flag is stored before anything else runs.
        editor.commit();
      }
    }
    else if (requestCode == 3001)
    {
      SharedPreferences prefsFidelidade;
      SharedPreferences.Editor editorFidelidade;
      if (resultCode == Activity.RESULT_OK)
      {
        prefsFidelidade = getSharedPreferences("fidelidade", 0);
        String cookie = prefsFidelidade.getString("cookie_fidelidade", "");
        // The NTK migration has no fidelity cookie; it saved its own account cookie.
        if (!cookie.isEmpty()) {
          AccountStorage.saveAccountCookie(this, cookie);
        }
      }
      // The cookie is removed whatever the result, so on a later first-access pass onCreate skips
      // this migration branch.
      prefsFidelidade = getSharedPreferences("fidelidade", 0);
      editorFidelidade = prefsFidelidade.edit();
      editorFidelidade.remove("cookie_fidelidade");
      editorFidelidade.commit();
    }
    else if (requestCode == 3002 && resultCode == Activity.RESULT_OK)
    {
      verificarLocalizacaoEBluetooth();
    }
  }
  
  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 1)
    {
      // 0 is PERMISSION_GRANTED. The first result must be granted and, when two permissions were
      // requested, the second too. For example, [0, -1] on API 29 shows the dialog, and so does an
      // empty array from a cancelled request.
      if (grantResults.length > 0 && grantResults[0] == 0 && (grantResults.length < 2 || grantResults[1] == 0))
      {
        verificarLocalizacaoEBluetooth();
      }
      else
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String mensagem = getString(R.string.fulllab_alerta_permissao_localizacao_negada);
        builder.setMessage(mensagem);
        builder.setNegativeButton(R.string.abrir_configuracoes, new AppSettingsClickListener(this));
        builder.setPositiveButton(getString(R.string.ok), new OkPermissaoListener());
        
        Dialog dialogPermissao = builder.create();
        dialogPermissao.setCanceledOnTouchOutside(false);
        dialogPermissao.show();
      }
    }
  }
  
  @Override
  public final boolean onCreateOptionsMenu(Menu menu)
  {
    // Views are looked up here because only the subclass layout has them; other instances just
    // defer to super.
    if ((this instanceof br.com.ralratro.mobitsplaza.ancar.DestaquesActivity))
    {
      this.layoutPesquisa = ((RelativeLayout)findViewById(R.id.relative_pesquisa_inteligente));
      this.listaResultados = ((ListView)findViewById(R.id.lista_pesquisa_inteligente));
      this.textoSemResultado = ((TextView)findViewById(R.id.busca_sem_resultado));
      this.progressoPesquisa = ((ProgressBar)findViewById(R.id.pesquisa_progress_spinner));
      this.avisoPesquisa = ((LinearLayout)findViewById(R.id.aviso_pesquisa_inteligente));
      
      getMenuInflater().inflate(R.menu.menu_bt_buscar, menu);
      this.menuBusca = menu.findItem(R.id.menu_bt_busca);
      this.searchView = ((SearchView)this.menuBusca.getActionView());
      this.searchView.setQueryHint(getString(R.string.busca_hint));
      this.searchView.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
      this.searchView.setIconifiedByDefault(true);
      
      this.searchView.setOnQueryTextListener(new SearchQueryListener(this));
      
      this.searchView.setOnKeyListener(new View.OnKeyListener()
      {
        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event)
        {
          // 66 is KEYCODE_ENTER and action 1 is ACTION_UP. Both the down and up events are
          // consumed, but only the up starts work. The same term, ignoring case, does not search
          // again.
          if (keyCode == 66)
          {
            if (event.getAction() == 1)
            {
              InputMethodManager imm = (InputMethodManager)DestaquesActivity.this.getSystemService("input_method");
              imm.hideSoftInputFromWindow(DestaquesActivity.this.searchView.getWindowToken(), 0);
              if (textoPendente.equalsIgnoreCase(termoBusca)) {
                return true;
              }
              termoBusca = textoPendente;
              DestaquesActivity.limparResultados(DestaquesActivity.this);
              
              // The earlier request is cancelled before its replacement starts, so only the newest
              // search stays live in buscaTask.
              HttpTask tarefaAnterior = DestaquesActivity.this.buscaTask;
              if (tarefaAnterior != null) {
                tarefaAnterior.cancelRequest();
              }
              // The account cookie travels with the search; the result comes back through the
              // ConnectionListener callbacks.
              DestaquesActivity.this.buscaTask = new SearchRequest(DestaquesActivity.this, termoBusca, AccountStorage.getAccountCookie(DestaquesActivity.this));
              DestaquesActivity.this.buscaTask.start();
            }
            return true;
          }
          return false;
        }
      });
      // 3 is IME_ACTION_SEARCH, so the keyboard shows a search action.
      this.searchView.setImeOptions(3);
      
      this.menuBusca.setOnActionExpandListener(new MenuItem.OnActionExpandListener()
      {
        @Override
        public final boolean onMenuItemActionExpand(MenuItem item)
        {
          // The runnable is posted 500 ms later rather than run inline.
          searchView.postDelayed(new FocusSearchRunnable(DestaquesActivity.this), 500L);
          layoutPesquisa.setVisibility(View.VISIBLE);
          avisoPesquisa.setVisibility(View.VISIBLE);
          return true;
        }
        
        @Override
        public final boolean onMenuItemActionCollapse(MenuItem item)
        {
          // Both terms are reset so that reopening and pressing Enter on the same text searches
          // again.
          searchView.setQuery("", false);
          termoBusca = "";
          textoPendente = "";
          layoutPesquisa.setVisibility(View.GONE);
          
          InputMethodManager imm = (InputMethodManager)DestaquesActivity.this.getSystemService("input_method");
          imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
          return true;
        }
      });
    }
    return super.onCreateOptionsMenu(menu);
  }
  
  public final void abrirEvento(Evento evento)
  {
    Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(EventoActivity.class).getClass());
    intent.putExtra("evento", evento);
    startActivityForResult(intent, 1);
  }
  
  public final void abrirFilme(Filme filme)
  {
    Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(FilmeActivity.class).getClass());
    intent.putExtra("filme", filme);
    startActivityForResult(intent, 1);
  }
  
  /**
   * For an integrated promotion, a card-specific intent is built from the promotion's integration
   * data, the account cookie and the stored cpf. When the promotion is not integrated, or the
   * factory returns null, the generic promotion screen is used instead.
   */
  public final void abrirPromocao(Promocao promocao)
  {
    Intent intent = null;
    if (promocao.integrada)
    {
      SharedPreferences prefsCliente = getSharedPreferences("cliente", 0);
      JSONObject clienteJson;
      try
      {
        clienteJson = new JSONObject(prefsCliente.getString("cliente_objeto", ""));
      }
      catch (JSONException e)
      {
        clienteJson = new JSONObject();
      }
      JSONObject cartaoJson = promocao.dadosIntegracao;
      String cookie = AccountStorage.getAccountCookie(this);
      String cpf = "";
      try
      {
        // isNull is true for a missing key as well as a JSON null, and both leave cpf as "".
        if (!clienteJson.isNull("cpf")) {
          cpf = clienteJson.getString("cpf");
        }
      }
      catch (JSONException localJSONException1) {}
      intent = CartaoIntentFactory.criarIntent(this, cartaoJson, cookie, cpf);
    }
    if (intent == null)
    {
      intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(PromocaoActivity.class).getClass());
      intent.putExtra("promocao", promocao);
    }
    startActivityForResult(intent, 1);
  }
  
  public final void abrirCupom(Cupom cupom)
  {
    Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(VerCupomActivity.class).getClass());
    intent.putExtra("cupom", cupom);
    startActivityForResult(intent, 1);
  }
  
  /**
   * Resets the search UI to a loading state; the Enter handler calls it before each new request.
   */
  public static void limparResultados(DestaquesActivity ativ)
  {
    ativ.resultados.clear();
    ativ.listaResultados.setAdapter(null);
    ativ.textoSemResultado.setVisibility(View.GONE);
    ativ.progressoPesquisa.setVisibility(View.VISIBLE);
    ativ.avisoPesquisa.setVisibility(View.GONE);
  }
  
  @Override
  public void conexaoRetornouComErro(HttpTask task)
  {
    // Only search tasks are handled; any other task is ignored.
    if ((task instanceof SearchRequest))
    {
      this.progressoPesquisa.setVisibility(View.GONE);
      this.textoSemResultado.setVisibility(View.VISIBLE);
      AlertHelper.showErrorDialog(this, R.string.mensagem_sem_internet);
    }
  }
  
  @Override
  public void conexaoRetornouComSucesso(HttpTask task)
  {
    if ((task instanceof SearchRequest))
    {
      this.resultados.clear();
      // The task result is taken as the list of sections, and an empty list shows the "no results"
      // text.
      this.resultados = ((ArrayList)task.getResult());
      if (this.resultados.size() > 0)
      {
        Bundle event = new Bundle();
        event.putString("categoria", truncate(getString(R.string.ga_busca_inteligente)));
        event.putString("sucesso", truncate(getString(R.string.ga_sucesso_sim)));
        event.putString("termo", truncate(this.termoBusca));
        this.analytics.logEvent("buscar_conteudo_concluido", event);
        this.textoSemResultado.setVisibility(View.GONE);
      }
      else
      {
        Bundle event = new Bundle();
        event.putString("categoria", truncate(getString(R.string.ga_busca_inteligente)));
        event.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
        event.putString("termo", truncate(this.termoBusca));
        this.analytics.logEvent("buscar_conteudo_concluido", event);
        this.textoSemResultado.setVisibility(View.VISIBLE);
      }
      // A fresh adapter and click listener are installed for each result set.
      this.adapter = new ModalityListAdapter(getBaseContext(), this.resultados);
      this.listaResultados.setAdapter(this.adapter);
      this.progressoPesquisa.setVisibility(View.GONE);
      this.listaResultados.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
          // A null object opens the services list. Otherwise the first matching type opens its
          // screen, and a type outside this chain does nothing.
          ItemBusca modalidade = (ItemBusca)DestaquesActivity.this.adapter.getItem(position);
          
          Bundle event = new Bundle();
          
          event.putString("categoria", DestaquesActivity.this.truncate(DestaquesActivity.this.getString(R.string.ga_busca_inteligente)));
          event.putString("item_tipo", DestaquesActivity.this.truncate(modalidade.grupo));
          event.putString("item_id", DestaquesActivity.this.truncate(modalidade.id));
          DestaquesActivity.this.analytics.logEvent("selecionar_item_na_lista", event);
          
          // The same bundle, now carrying the search term, is logged a second time under the same
          // event name, so each tap records two events.
          event.putString("termo", DestaquesActivity.this.truncate(DestaquesActivity.this.termoBusca));
          DestaquesActivity.this.analytics.logEvent("selecionar_item_na_lista", event);
          
          Object modalidadeObj = modalidade.objeto;
          if (modalidadeObj == null)
          {
            Intent intent = new Intent(DestaquesActivity.this.getApplicationContext(), RalratroApp.sdkManager.resolve(ListarServicosDoShoppingActivity.class).getClass());
            intent.putExtra("veioDaBuscaInteligente", true);
            DestaquesActivity.this.startActivityForResult(intent, 1);
          }
          else if ((modalidadeObj instanceof Evento))
          {
            DestaquesActivity.this.abrirEvento((Evento)modalidadeObj);
          }
          else if ((modalidadeObj instanceof Filme))
          {
            DestaquesActivity.this.abrirFilme((Filme)modalidadeObj);
          }
          else if ((modalidadeObj instanceof Loja))
          {
            Intent intent = new Intent(DestaquesActivity.this.getApplicationContext(), RalratroApp.sdkManager.resolve(LojaActivity.class).getClass());
            intent.putExtra("loja", (Loja)modalidadeObj);
            DestaquesActivity.this.startActivityForResult(intent, 1);
          }
          else if ((modalidadeObj instanceof Oferta))
          {
            Intent intent = new Intent(DestaquesActivity.this.getApplicationContext(), RalratroApp.sdkManager.resolve(GaleriaFotosOfertaActivity.class).getClass());
            intent.putExtra("oferta", (Oferta)modalidadeObj);
            DestaquesActivity.this.startActivityForResult(intent, 1);
          }
          else if ((modalidadeObj instanceof Promocao))
          {
            DestaquesActivity.this.abrirPromocao((Promocao)modalidadeObj);
          }
          else if ((modalidadeObj instanceof Espetaculo))
          {
            Intent intent = new Intent(DestaquesActivity.this.getApplicationContext(), RalratroApp.sdkManager.resolve(EspetaculoActivity.class).getClass());
            intent.putExtra("espetaculo", (Espetaculo)modalidadeObj);
            DestaquesActivity.this.startActivityForResult(intent, 1);
          }
          else if ((modalidadeObj instanceof Cupom))
          {
            DestaquesActivity.this.abrirCupom((Cupom)modalidadeObj);
          }
        }
      });
    }
  }
}
