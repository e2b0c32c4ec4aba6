package app.model;

/** One result of /busca.json: grupo is the kind (lojas, eventos, ...), objeto the item itself. */
public class ItemBusca extends Modelo {

	public String id;
	public String titulo;
	public String subtitulo;
	public String grupo;
	public Object objeto;
}
