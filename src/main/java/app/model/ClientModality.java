package app.model;

/** The loyalty modality the client is in, with the notice to show ("modalidade_cliente"). */
public class ClientModality extends Modelo {

	public String codigo;
	public String aviso;

	public ClientModality() {
	}

	public ClientModality(String codigo, String aviso) {
		this.codigo = codigo;
		this.aviso = aviso;
	}
}
