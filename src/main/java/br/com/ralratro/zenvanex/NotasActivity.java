/*
 * Lists the user's notes for one promotion in a two-column grid. carregarNotas shows a blocking
 * progress dialog and starts a PromoNotesRequest. onSuccess fills or refreshes the adapter, and
 * onFailure handles an expired session and other errors; both toggle the notice layout. The add
 * menu item opens TipoEnvioNotasActivity for a result, and its RESULT_OK reply triggers a reload,
 * as does onNewIntent; that reply may carry a new user token for SessionManager. A 401 result from
 * a child screen is passed up to this activity's caller.
 */
package br.com.ralratro.zenvanex;

import analytics.AnalyticsTracker;
import br.com.ralratro.zenvanex.model.Nota;
import br.com.ralratro.zenvanex.model.Promocao;
import br.com.ralratro.zenvanex.model.SessionManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.zenvanex.api.ApiTask;
import app.zenvanex.api.PromoNotesRequest;
import app.ui.listeners.ActivityDialogClickListener;
import app.ui.listeners.AnalyticsActivity;

import app.callbacks.ActionCallback;
import listeners.RecyclerItemClickListener;

import br.com.ralratro.zenvanex.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import analytics.Analytics;

import java.util.ArrayList;

import adapters.NotasAdapter;

public class NotasActivity extends AnalyticsActivity implements ApiTask.ApiTaskListener
{
    public static final int INITIAL_INDEX = 0;

    /**
     * Read from the "promocao" extra. It decides whether the add item is shown and is sent with
     * every notes request.
     */
    public Promocao promocao;

    public PromoNotesRequest notasTask;
    public ProgressDialog progressDialog;
    public RecyclerView recyclerView;
    public GridLayoutManager gridLayoutManager;
    public NotasAdapter adapter;
    /**
     * The adapter holds this same list instance, so later loads must change it in place rather
     * than replace it.
     */
    public ArrayList<Nota> notas;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notas);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ep_notas);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // carrega parametros passados pela activity anterior
        if (getIntent() != null)
        {
            promocao = getIntent().getParcelableExtra("promocao");

            // se ja incluiu nota nessa promocao, atualiza o menu
            if (promocao.isIncluiuNota())
            {
                // Rebuilds the menu so onCreateOptionsMenu can hide the add item.
                invalidateOptionsMenu();
            }

            recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);

            // grid layout manager
            gridLayoutManager = new GridLayoutManager(this, 2);

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
            {
                @Override
                public int getSpanSize(int position)
                {
                    // Two type-0 items share a row because each takes one of the two columns,
                    // while a type-1 item fills a row alone. Any other type returns -1.
                    int tipoLayout = adapter.getItemViewType(position);

                    switch (tipoLayout)
                    {
                        case 0:
                            return 1;

                        case 1:
                            return 2;

                        default:
                            return -1;
                    }
                }
            });

            recyclerView.setLayoutManager(gridLayoutManager);

            // listener para detectar toques
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new ActionCallback(3, this)));

            // anima views quando elas sao inseridas
            final DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
            // Inserted and removed cards animate over 1000 ms.
            itemAnimator.setAddDuration(1000);
            itemAnimator.setRemoveDuration(1000);
            recyclerView.setItemAnimator(itemAnimator);

            // carrega as notas
            carregarNotas();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_notas, menu);

        // oculta o botao de adicionar se ja tiver incluido nota
        if (promocao.isIncluiuNota())
        {
            // Hidden once a note has been added in this promotion, so another cannot be started
            // from this menu.
            menu.findItem(R.id.action_adicionar).setVisible(false);
        }

        return true;
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // A new intent delivered to the existing instance reloads the list.
        carregarNotas();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            finish();
            return true;
        } else if (id == R.id.action_adicionar)
        {
            Intent intent = new Intent(this, TipoEnvioNotasActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("promocao", promocao);
            // Request code 3 is matched in onActivityResult to reload the notes.
            startActivityForResult(intent, 3);
            return true;
        } else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy()
    {
        // Cancels a pending load and clears the field; the dialog is dismissed so its window does
        // not outlive the activity.
        if (notasTask != null)
        {
            notasTask.cancel(true);
            notasTask = null;
        }

        if(progressDialog != null)
        {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        AnalyticsTracker.trackScreen(this, getString(R.string.ep_ga_tela_notas));
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for request 3 reloads the notes. A returned "tokenUsuario" is first
        // stored and saved in SessionManager.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == 3) // recarrega notas
            {
                if(data != null && data.hasExtra("tokenUsuario"))
                {
                        String token = data.getStringExtra("tokenUsuario");
                        SessionManager.getInstance(this).setToken(token);
                        SessionManager.getInstance(this).save();
                }

                carregarNotas();
            }
        }
        else if (resultCode == 401)
        {
            // repassa o resultCode pra trás
            setResult(401, data);
            // Closing right after setting code 401 with the child's data hands that result on to
            // this activity's caller.
            finish();
        }
    }

    /**
     * Solicita ao Zenvanex as notas fiscais do usuario na promocao
     * e alimenta a lista de notas
     */
    public void carregarNotas()
    {
        // A dialog already showing is reused rather than stacked, and none is shown while the
        // activity is finishing; the request starts in every case.
        if (progressDialog == null || !progressDialog.isShowing())
        {
            if(!isFinishing())
            {
                this.progressDialog = ProgressDialog.show(this, null, getString(R.string.ep_aguarde), true);
                progressDialog.setCancelable(false);
            }
        }

        // Each call replaces notasTask, so onDestroy only cancels the latest request.
        this.notasTask = new PromoNotesRequest(this, this, this.promocao);
        this.notasTask.start();
    }

    @Override
    public void onSuccess(ApiTask task)
    {
        if(progressDialog != null)
        {
            progressDialog.dismiss();
        }

        // A success from any other task type triggers a reload of the notes.
        if(task instanceof PromoNotesRequest)
        {
            ArrayList<Nota> notas = (ArrayList<Nota>)task.getResult();

            // se houver notas
            if(!notas.isEmpty())
            {
                // The first non-empty result creates the adapter around the returned list. Later
                // results are copied into that same list and the adapter is notified. An empty
                // result only shows the notice and leaves any notes shown before in the list.
                if(this.adapter == null) // se for a 1a vez q carregou as notas
                {
                    this.notas = notas;
                    this.adapter = new NotasAdapter(this, this.notas);
                    this.recyclerView.setAdapter(this.adapter);
                }
                else // senao, atualiza somente a lista
                {
                    this.notas.clear();
                    this.notas.addAll(notas);
                    this.adapter.notifyDataSetChanged();
                }

                findViewById(R.id.avisoLayout).setVisibility(View.GONE);
            }
            // se nao tem nota, mostra mensagem de aviso na tela
            else
            {
                findViewById(R.id.avisoLayout).setVisibility(View.VISIBLE);
            }
        }
        else // outra requisicao: recarrega as notas
        {
            carregarNotas();
        }
    }

    @Override
    public void onFailure(ApiTask task)
    {
        if(progressDialog != null)
        {
            progressDialog.dismiss();
        }

        if(task instanceof PromoNotesRequest)
        {
            ErroConexaoException error = task.error;

            if (error instanceof ErroConexaoException)
            {
                // Code -401 shows a non-cancelable expired-session dialog whose OK button goes to
                // ActivityDialogClickListener. It then returns, leaving the notice hidden.
                if(error.getCodigo() == -401)
                {
                    // mostra popup de sessao expirada
                    AlertDialog.Builder builder = new AlertDialog.Builder(NotasActivity.this);
                    builder.setTitle(R.string.ep_aviso);
                    builder.setMessage(R.string.ep_erro_conexao_sessao_expirada);
                    builder.setPositiveButton(R.string.ep_botao_ok, new ActivityDialogClickListener(1, this));
                    builder.setCancelable(false);
                    builder.create().show();

                    return;
                }
                else
                {
                    // Other codes show a short toast from getMensagemErro and then fall through to
                    // show the notice layout. Failures from other task types only dismiss the
                    // dialog.
                    Toast.makeText(this, ErroConexaoException.getMensagemErro(error.getCodigo()), Toast.LENGTH_SHORT).show();
                }
            }

            // se houve erro na solicitacao, mostra mensagem de aviso na tela
            findViewById(R.id.avisoLayout).setVisibility(View.VISIBLE);
        }
    }

}
