package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralratro.mobitsplaza.exceptions.ErroAoExcluirEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;

import java.util.ArrayList;
import java.util.List;

/** Reads and changes the favourite stores (table "favoritos"). */
public class EntityLoader {

	private final SQLiteDatabase db;

	public EntityLoader(Context context) {
		db = DatabaseHelper.getInstance(context).getWritableDatabase();
	}

	public List<FavoritoEntidade> listarTodos() throws ErroAoListarEntidadesException {
		ArrayList<FavoritoEntidade> list = new ArrayList<FavoritoEntidade>();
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
}
