package app.model;

/**
 * One page of an instructions carousel, built from resource arrays: the image, title and
 * description are resource ids, corFundo a colour resource.
 */
public class InstrucaoConta extends Modelo {

	public int posicao;
	public int imagem;
	public int titulo;
	public int descricao;
	public int corFundo;
	/** Shows the "cancel" action on this page. */
	public boolean mostrarCancelar;
}
