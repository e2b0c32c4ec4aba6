/*
 * Keeps stores offline in the "lojas" table. listar and buscar read rows, inserir and atualizar
 * write them, and lojaDoCursor and valores convert between a Loja and a row. lojaDoCursor reads by
 * position in StoreSchema.COLUMNS, while valores writes by column name, so a change to that array
 * must be matched in both. Read failures become the app's checked exceptions, and writes let
 * errors through.
 */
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
			// Booleans are stored as 1 or 0, so food-court stores are matched with "1". A null
			// area is bound as "", which matches rows whose area is the empty string but not rows
			// whose area is NULL.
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
			// The cursor is closed when this returns, which works because lojaDoCursor copies
			// every value into the Loja first.
			return cursor.moveToFirst() ? lojaDoCursor(cursor) : null;
		} catch (RuntimeException e) {
			throw new ErroAoBuscarEntidadeException(e);
		}
	}

	public void atualizar(Loja loja) {
		// Only changes a row whose _id already exists. A store that is not stored yet is not
		// added, so a caller uses buscar to choose between this and inserir.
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
		// A NULL floor name leaves pisos null. Otherwise pisos becomes a one-element list whose
		// floor id is column 10.
		if (cursor.getString(11) != null) {
			app.model.Floor piso = new app.model.Floor();
			piso.id = loja.idPiso;
			piso.nome = cursor.getString(11);
			loja.pisos = new java.util.ArrayList<app.model.Floor>();
			loja.pisos.add(piso);
		}
		loja.luc = cursor.getString(12);
		loja.segmento = cursor.getString(13);
		loja.telefone = cursor.getString(14);
		loja.email = cursor.getString(15);
		loja.site = cursor.getString(16);
		loja.whatsapp = cursor.getString(17);
		// Each flag is true only when its column holds 1.
		loja.temVitrine = cursor.getInt(18) == 1;
		loja.temCardapio = cursor.getInt(19) == 1;
		loja.temPromocao = cursor.getInt(20) == 1;
		loja.temCupom = cursor.getInt(21) == 1;
		loja.idReservaMesa = cursor.getString(22);
		loja.urlVitrine = cursor.getString(23);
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
		// Only the first floor's name is kept. A store with floors A and B comes back from
		// lojaDoCursor with just A, and a null or empty list is stored as NULL.
		values.put("piso", loja.pisos == null || loja.pisos.isEmpty() ? null : loja.pisos.get(0).nome);
		values.put("luc", loja.luc);
		values.put("segmento", loja.segmento);
		values.put("telefone", loja.telefone);
		values.put("email", loja.email);
		values.put("site", loja.site);
		values.put("whatsapp", loja.whatsapp);
		values.put("vitrine", loja.temVitrine ? 1 : 0);
		values.put("cardapio", loja.temCardapio ? 1 : 0);
		values.put("promocao", loja.temPromocao ? 1 : 0);
		values.put("cupom", loja.temCupom ? 1 : 0);
		values.put("id_reserva_mesa", loja.idReservaMesa);
		values.put("url_vitrine", loja.urlVitrine);
		return values;
	}
}
