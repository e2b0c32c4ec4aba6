package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.Loja;
import app.schema.StoreSchema;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoBuscarEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;

/** The stores kept offline, per area (table "lojas"). */
public class LojasDao {

	public final SQLiteDatabase db;

	public LojasDao(Context context) {
		db = DatabaseHelper.getInstance(context).getWritableDatabase();
	}

	/** The stores of an area (food court or not); the caller closes the cursor. */
	public Cursor listar(String area, boolean alimentacao) throws ErroAoListarEntidadesException {
		try {
			return db.query(StoreSchema.TABLE, StoreSchema.COLUMNS, "is_alimentacao=? AND area=?",
					new String[]{alimentacao ? "1" : "0", area == null ? "" : area}, null, null, "nome");
		} catch (RuntimeException e) {
			throw new ErroAoListarEntidadesException(e);
		}
	}

	/** The stored store with this id, null when there is none. */
	public Loja buscar(int id) throws ErroAoBuscarEntidadeException {
		try (Cursor cursor = db.query(StoreSchema.TABLE, StoreSchema.COLUMNS, "_id=?",
				new String[]{String.valueOf(id)}, null, null, null)) {
			return cursor.moveToFirst() ? lojaDoCursor(cursor) : null;
		} catch (RuntimeException e) {
			throw new ErroAoBuscarEntidadeException(e);
		}
	}

	public void atualizar(Loja loja) {
		db.update(StoreSchema.TABLE, valores(loja), "_id=?", new String[]{String.valueOf(loja.id)});
	}

	public void inserir(Loja loja) {
		db.insert(StoreSchema.TABLE, null, valores(loja));
	}

	/** The store at the cursor's row (columns as {@link StoreSchema#COLUMNS}). */
	public static Loja lojaDoCursor(Cursor cursor) {
		Loja loja = new Loja();
		loja.id = cursor.getInt(0);
		loja.nome = cursor.getString(1);
		loja.descricao = cursor.getString(2);
		loja.area = cursor.getString(3);
		loja.alimentacao = cursor.getInt(4) == 1;
		loja.imagem = cursor.getString(5);
		loja.posicaoX = cursor.getFloat(6);
		loja.posicaoY = cursor.getFloat(7);
		loja.latitude = cursor.getFloat(8);
		loja.longitude = cursor.getFloat(9);
		loja.idPiso = cursor.getInt(10);
		return loja;
	}

	private static ContentValues valores(Loja loja) {
		ContentValues values = new ContentValues();
		values.put("_id", loja.id);
		values.put("nome", loja.nome);
		values.put("descricao", loja.descricao);
		values.put("area", loja.area);
		values.put("is_alimentacao", loja.alimentacao ? 1 : 0);
		values.put("imagem", loja.imagem);
		values.put("posicao_x", loja.posicaoX);
		values.put("posicao_y", loja.posicaoY);
		values.put("latitude", loja.latitude);
		values.put("longitude", loja.longitude);
		values.put("id_piso", loja.idPiso);
		return values;
	}
}
