package br.com.ralratro.mobitsplaza.exceptions;

/** Thrown when an entity could not be deleted from the local database. */
public class ErroAoExcluirEntidadeException extends Exception {

	public ErroAoExcluirEntidadeException() {
		super();
	}

	public ErroAoExcluirEntidadeException(Throwable cause) {
		super(cause);
	}

	public ErroAoExcluirEntidadeException(String message) {
		super(message);
	}
}
