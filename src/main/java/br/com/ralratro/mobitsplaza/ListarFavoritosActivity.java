/*
 * Shows the user's favorite stores, kept in a local database, grouped into sections, and opens a
 * store when one is tapped. Each onResume reloads the favorites through EntityLoader, turns each
 * FavoritoEntidade into a Loja, groups them with FavoriteSection.criarSecoes and passes the
 * sections to a new ListarFavoritosFragment. A tap starts a StoreRequest for that store, and a
 * success opens LojaActivity. A -404 error offers to delete the favorite; other errors first try
 * the copy in the local "lojas" table, then show a Snackbar. The tapped store is kept in fields
 * between the request and its callbacks.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoBuscarEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoExcluirEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;

import analytics.AnalyticsTracker;
import app.database.DatabaseHelper;
import app.database.EntityLoader;
import app.database.LojasDao;
import app.database.FavoritoEntidade;
import app.model.Loja;
import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.StoreRequest;
import app.schema.StoreSchema;
import app.session.AccountStorage;
import app.session.FavoriteSection;
import app.ui.FavoritosCancelListener;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity de listagem das lojas favoritas.
 */
public class ListarFavoritosActivity extends NavigationActivity
        implements ListarFavoritosFragment.OnFavoritoSelecionadoListener, ConnectionListener {

    /**
     * Rebuilt from the database on each successful, non-empty load; stays null until the first
     * such load.
     */
    public ArrayList<Loja> favoritos;
    public StoreRequest loader;
    public ProgressDialog progressDialog;
    /**
     * Set by abrirDePreferencia to the locally stored copy of the store, or null when that lookup
     * finds nothing or fails.
     */
    public Loja lojaRecuperada;
    /**
     * Read by the delete button of the -404 dialog to know which favorite to remove.
     */
    public Loja lojaAtual;
    /**
     * Read by the error fallback to look up the local copy; it is set to the same store as
     * lojaAtual.
     */
    public Loja lojaSelecionada;
    /**
     * Recreated by every carregarFavoritos call and used later by the delete dialog, so a load
     * must have run before that dialog's OK button is pressed.
     */
    public EntityLoader favoritosDao;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_favoritos);
        // No loading here: onResume runs after onCreate and again after returning from a store, so
        // the list is loaded there and reflects favorites removed in the meantime.
        showEmptyState();
    }

    /**
     * Carrega os favoritos existentes na base de dados.
     */
    public final void carregarFavoritos() {
        favoritosDao = new EntityLoader(getApplicationContext());
        List<FavoritoEntidade> favoritos = null;

        // If listing fails, favoritos stays null, so after the Snackbar the empty view below is
        // shown.
        try {
            favoritos = favoritosDao.listarTodos();
        } catch (ErroAoListarEntidadesException e) {
            e.printStackTrace();
            Log.e("ListarFavoritosActivity",
                    getResources().getString(R.string.erro_listar_favoritos));
            Snackbar.make(
                    findViewById(R.id.lista_favoritos_layout),
                    R.string.erro_listar_favoritos_tente_novamente,
                    Snackbar.LENGTH_LONG)
                    .show();
        }

        //Se retornar mensagem vazia de algum erro, ou então se não encontrar nada, mostra a mensagem padrão de nao ha
        if (favoritos == null || favoritos.size() == 0) {
            showEmptyListView(R.id.favoritos_wrapper_layout);
        } else {
            this.favoritos = new ArrayList<Loja>();

            for (FavoritoEntidade favoritoDto : favoritos) {
                Loja loja = new Loja();
                // lojaId is stored as text and parsed to an int; a value that is not numeric
                // throws NumberFormatException, which is not caught here.
                loja.id = Integer.parseInt(favoritoDto.lojaId);
                loja.nome = favoritoDto.nome;
                loja.descricao = favoritoDto.descricao;
                // Only status 1 marks the store as active; any other value, such as 0 or 2, leaves
                // it inactive.
                loja.ativa = (favoritoDto.status == 1);
                this.favoritos.add(loja);
            }

            ArrayList<FavoriteSection> secoes = new ArrayList<FavoriteSection>();

            secoes = FavoriteSection.criarSecoes(this.favoritos);

            ListarFavoritosFragment fragment = (ListarFavoritosFragment)RalratroApp.sdkManager.resolve(ListarFavoritosFragment.class);

            Bundle params = new Bundle();
            // Only "secoes" is passed, so the fragment's optional "loja" argument is absent and no
            // item starts out selected.
            params.putParcelableArrayList("secoes", secoes);
            fragment.setArguments(params);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.replace(R.id.favoritos_lista_frag, fragment);
            // Does not throw if the activity state was already saved, since this runs from
            // onResume and from the delete dialog.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloads every time the screen comes back into view, then records the screen view.
        carregarFavoritos();
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_favoritos));
    }

    @Override
    public final void onFavoritoSelecionado(Loja loja) {
        // Both fields hold the tapped store so that the error callback can fall back to it or
        // delete it.
        lojaSelecionada = loja;
        lojaAtual = loja;
        // The store is fetched from the server with the account cookie; the result comes back
        // through this activity's ConnectionListener callbacks.
        loader = new StoreRequest(this, loja, AccountStorage.getAccountCookie(this));
        loader.start();
        progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        progressDialog.setCancelable(true);
        // Cancelling the dialog passes control to FavoritosCancelListener with this activity.
        progressDialog.setOnCancelListener(new FavoritosCancelListener(this));
    }

    @Override
    public final void conexaoRetornouComSucesso(HttpTask loader) {
        Loja loja = (Loja)loader.getResult();
        // Opens the store returned by the server, then closes the dialog.
        abrirLoja(loja);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public final void conexaoRetornouComErro(HttpTask loader) {
        final String erro = loader.error.getMessage();
        Log.e(getClass().getSimpleName(),
                getResources().getString(R.string.erro_conexao_loja)
                        + loader.error);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Code -404 asks whether to delete the favorite; OK removes it by lojaAtual's id as text,
        // for example 42 becomes "42", then reloads the list, and the reload also runs after a
        // failed removal and its Snackbar.
        if (loader.error.getCode() == -404) {
            String errorMessage = getResources().getString(R.string.erro_loja_indisponivel_excluir);
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this);
            builder.setTitle(getResources().getString(R.string.ops));
            builder.setMessage(errorMessage);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                    try {
                        favoritosDao.removerPorEntidadeId(String.valueOf(lojaAtual.id));
                    } catch (ErroAoExcluirEntidadeException e1) {
                        Snackbar.make(
                                findViewById(R.id.lista_favoritos_layout),
                                R.string.erro_excluir_loja_tente_novamente,
                                Snackbar.LENGTH_LONG)
                                .show();
                    }
                    carregarFavoritos();
                }
            });
            builder.setNegativeButton(android.R.string.cancel,
                    new FecharDialogoListener());
            builder.create().show();
        } else {
            // Any other error first tries to open the copy stored locally; a Snackbar appears only
            // when none is found, with a fixed no-internet text for -1000 and the server message
            // otherwise.
            boolean sucesso = this.abrirDePreferencia(lojaSelecionada);
            if (!sucesso) {
                if (loader.error.getCode() == -1000) {
                    Snackbar.make(findViewById(R.id.lista_favoritos_layout),
                            R.string.sem_internet_lista,
                            Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(
                            findViewById(R.id.lista_favoritos_layout),
                            erro,
                            Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }

    private boolean abrirDePreferencia(Loja lojaInicial) {
        DatabaseHelper dbHelper = DatabaseHelper
                .getInstance(this.getApplicationContext());
        // Opens a writable database from the shared helper instance.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        lojaRecuperada = null;
        try {
            // The int id is widened to long for the lookup; a lookup exception is only printed, so
            // lojaRecuperada stays null and the method returns false.
            int idLoja = Integer.valueOf(lojaInicial.id);
            lojaRecuperada = buscarLojaPorId(db, idLoja);
        } catch (ErroAoBuscarEntidadeException e) {
            e.printStackTrace();
        }
        boolean abriu = false;
        if (lojaRecuperada != null) {
            abrirLoja(lojaRecuperada);
            abriu = true;
        }
        return abriu;
    }

    /**
     * Busca a loja salva localmente com o id informado, ou null se não existir.
     */
    private static Loja buscarLojaPorId(SQLiteDatabase db, long idLoja) throws ErroAoBuscarEntidadeException {
        // Distinct query on "lojas" by _id, with the id passed as a selection argument string, for
        // example 42 becomes "42".
        Cursor cursor = db.query(true, "lojas", StoreSchema.COLUMNS, "_id=?",
                new String[]{Long.valueOf(idLoja).toString()}, null, null, null, null);
        Loja loja;
        // Only the first matching row is mapped through LojasDao.lojaDoCursor; the cursor is
        // closed on both branches before returning.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            loja = LojasDao.lojaDoCursor(cursor);
            cursor.close();
        } else {
            cursor.close();
            loja = null;
        }
        return loja;
    }

    public final void abrirLoja(Loja loja) {
        Intent i = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(LojaActivity.class).getClass());
        i.putExtra("loja", loja);
        // Tells LojaActivity that it was opened from the favorites list.
        i.putExtra("veioDeFavoritos", true);

        // Request code 1 is the value onActivityResult checks for.
        this.startActivityForResult(i, 1);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When LojaActivity returns result code 4 for request 1, this list is closed too; any
        // other result leaves it open, and onResume then reloads it.
        if (requestCode == 1 && resultCode == 4) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onDestroy() {
        if (loader != null) {
            // Cancels a store request that is still running and clears the field before the
            // activity is destroyed.
            loader.cancelRequest();
            loader = null;
        }
        super.onDestroy();
    }

    /**
     * Does nothing on click; AlertDialog closes itself when one of its buttons is pressed, which
     * is all the cancel button needs.
     */
    static class FecharDialogoListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // apenas fecha o diálogo
        }
    }

    /**
     * Overrides of the base-class hooks that supply the empty-state text, subtitle and image for
     * this screen.
     */
    @Override
    public final int getEmptyTextResource() {
        return R.string.nao_ha_favoritos;
    }

    @Override
    public final int getEmptySubtitleResource() {
        return R.string.utilize_a_estrela_favoritos;
    }

    @Override
    public final int getEmptyImageResource() {
        return R.drawable.sem_lojas_favoritas;
    }
}
