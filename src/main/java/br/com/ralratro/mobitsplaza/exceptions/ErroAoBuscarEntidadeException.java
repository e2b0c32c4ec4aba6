package br.com.ralratro.mobitsplaza.exceptions;

/** Thrown when an entity could not be read from the local database. */
public class ErroAoBuscarEntidadeException extends Exception {

	public ErroAoBuscarEntidadeException() {
		super();
	}

	public ErroAoBuscarEntidadeException(Throwable cause) {
		super(cause);
	}

	public ErroAoBuscarEntidadeException(String message) {
		super(message);
	}
}
