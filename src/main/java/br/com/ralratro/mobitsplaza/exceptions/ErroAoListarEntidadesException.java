package br.com.ralratro.mobitsplaza.exceptions;

/** Thrown when the entities could not be listed from the local database. */
public class ErroAoListarEntidadesException extends Exception {

	public ErroAoListarEntidadesException() {
		super();
	}

	public ErroAoListarEntidadesException(Throwable cause) {
		super(cause);
	}

	public ErroAoListarEntidadesException(String message) {
		super(message);
	}
}
