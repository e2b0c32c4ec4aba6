package app.database;

/** A favourite store of the client (table "favoritos"); status 1 = the store is still active. */
public class FavoritoEntidade {

	public static final String TABLE = "favoritos";
	public static final String CREATE = "CREATE TABLE favoritos (entidade_id TEXT PRIMARY KEY, nome TEXT, "
			+ "descricao TEXT, status INTEGER)";

	public String lojaId;
	public String nome;
	public String descricao;
	public int status;
}
