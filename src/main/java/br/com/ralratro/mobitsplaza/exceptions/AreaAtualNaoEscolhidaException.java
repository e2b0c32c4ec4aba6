package br.com.ralratro.mobitsplaza.exceptions;

/** Thrown when no mall area has been chosen yet. */
public class AreaAtualNaoEscolhidaException extends Exception {

	public AreaAtualNaoEscolhidaException() {
		super();
	}

	public AreaAtualNaoEscolhidaException(Throwable cause) {
		super(cause);
	}

	public AreaAtualNaoEscolhidaException(String message) {
		super(message);
	}
}
