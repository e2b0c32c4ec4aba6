/*
 * Defines the name, column list and creation statement of the local SQLite store table.
 */
package app.schema;

/** The local table "lojas": the stores of each area kept for offline lists. */
public final class StoreSchema {

	public static final String TABLE = "lojas";

	/**
	 * The 24 names match CREATE in the same order, so cursor indexes line up with this array.
	 */
	public static final String[] COLUMNS = {"_id", "nome", "descricao", "area", "is_alimentacao", "imagem",
			"posicao_x", "posicao_y", "latitude", "longitude", "id_piso", "piso", "luc", "segmento", "telefone",
			"email", "site", "whatsapp", "vitrine", "cardapio", "promocao", "cupom", "id_reserva_mesa", "url_vitrine"};

	/**
	 * _id as INTEGER PRIMARY KEY aliases the SQLite rowid. Flags such as is_alimentacao and
	 * vitrine are stored as INTEGER, since SQLite has no boolean type.
	 */
	public static final String CREATE = "CREATE TABLE lojas (_id INTEGER PRIMARY KEY, nome TEXT, descricao TEXT, "
			+ "area TEXT, is_alimentacao INTEGER, imagem TEXT, posicao_x REAL, posicao_y REAL, latitude REAL, "
			+ "longitude REAL, id_piso INTEGER, piso TEXT, luc TEXT, segmento TEXT, telefone TEXT, email TEXT, "
			+ "site TEXT, whatsapp TEXT, vitrine INTEGER, cardapio INTEGER, promocao INTEGER, cupom INTEGER, "
			+ "id_reserva_mesa TEXT, url_vitrine TEXT)";

	/**
	 * Holds only constants, so it is never instantiated.
	 */
	private StoreSchema() {
	}
}
