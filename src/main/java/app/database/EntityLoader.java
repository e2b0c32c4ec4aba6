/*
 * Reads and changes favourite stores through the shared database. listarTodos reads every row
 * sorted by name, and listEntities builds on it. existe and removerPorEntidadeId work by the store
 * id, and salvar writes a row. Runtime errors from the reads and the deletion are rethrown as the
 * app's checked exceptions, while salvar lets them through.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralratro.mobitsplaza.exceptions.ErroAoBuscarEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoExcluirEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;

import java.util.ArrayList;
import java.util.List;

/** Reads and changes the favourite stores (table "favoritos"). */
public class EntityLoader {

	private final SQLiteDatabase db;

	public EntityLoader(Context context) {
		// getWritableDatabase creates the database on first use, so the first loader or DAO built
		// runs DatabaseHelper.onCreate.
		db = DatabaseHelper.getInstance(context).getWritableDatabase();
	}

	public List<FavoritoEntidade> listarTodos() throws ErroAoListarEntidadesException {
		ArrayList<FavoritoEntidade> list = new ArrayList<FavoritoEntidade>();
		// try-with-resources closes the cursor even when a read throws. The column order here
		// fixes the indexes 0 to 3 read below.
		try (Cursor cursor = db.query(FavoritoEntidade.TABLE, new String[]{"entidade_id", "nome", "descricao", "status"},
				null, null, null, null, "nome")) {
			while (cursor.moveToNext()) {
				FavoritoEntidade entity = new FavoritoEntidade();
				entity.lojaId = cursor.getString(0);
				entity.nome = cursor.getString(1);
				entity.descricao = cursor.getString(2);
				entity.status = cursor.getInt(3);
				list.add(entity);
			}
		} catch (RuntimeException e) {
			throw new ErroAoListarEntidadesException(e);
		}
		return list;
	}

	/** The ids of the favourite stores (the push token is registered with them). */
	public ArrayList<String> listEntities() throws ErroAoListarEntidadesException {
		ArrayList<String> ids = new ArrayList<String>();
		// Gives an empty list when there are no favourites, and the ids keep the name order of
		// listarTodos.
		for (FavoritoEntidade entity : listarTodos()) ids.add(entity.lojaId);
		return ids;
	}

	public void removerPorEntidadeId(String id) throws ErroAoExcluirEntidadeException {
		try {
			db.delete(FavoritoEntidade.TABLE, "entidade_id=?", new String[]{id});
		} catch (RuntimeException e) {
			throw new ErroAoExcluirEntidadeException(e);
		}
	}

	/** Whether the store with this id is a favourite. */
	public boolean existe(String id) throws ErroAoBuscarEntidadeException {
		try (Cursor cursor = db.query(FavoritoEntidade.TABLE, new String[]{"entidade_id"}, "entidade_id=?",
				new String[]{id}, null, null, null)) {
			// moveToFirst is true only when at least one row matched the id.
			return cursor.moveToFirst();
		} catch (RuntimeException e) {
			throw new ErroAoBuscarEntidadeException(e);
		}
	}

	/** Keeps the store as a favourite (its name and description as they are now; active). */
	public void salvar(app.model.Loja loja) {
		android.content.ContentValues values = new android.content.ContentValues();
		values.put("entidade_id", String.valueOf(loja.id));
		values.put("nome", loja.nome);
		values.put("descricao", loja.descricao);
		values.put("status", loja.ativa ? 1 : 0);
		// entidade_id is the primary key, so saving a store that is already a favourite replaces
		// its row. Repeated saves leave one row with the latest name, description and status.
		db.insertWithOnConflict(FavoritoEntidade.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
