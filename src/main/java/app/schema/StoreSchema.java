package app.schema;

/** The local table "lojas": the stores of each area kept for offline lists. */
public final class StoreSchema {

	public static final String TABLE = "lojas";

	public static final String[] COLUMNS = {"_id", "nome", "descricao", "area", "is_alimentacao", "imagem",
			"posicao_x", "posicao_y", "latitude", "longitude", "id_piso"};

	public static final String CREATE = "CREATE TABLE lojas (_id INTEGER PRIMARY KEY, nome TEXT, descricao TEXT, "
			+ "area TEXT, is_alimentacao INTEGER, imagem TEXT, posicao_x REAL, posicao_y REAL, latitude REAL, "
			+ "longitude REAL, id_piso INTEGER)";

	private StoreSchema() {
	}
}
