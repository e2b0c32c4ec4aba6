package br.com.ralratro.mobitsplaza.conexao;

import app.model.Cliente;

/**
 * Failure of a request to the mall backend, kept in {@code HttpTask.error}. The code is the
 * negated HTTP status (-400, -401, -404, -409, -422, ...) or one of the local codes: -1000 offline,
 * -1001 unreadable reply, -1002 file not found, -800 cancelled, -500 anything else. The message is
 * the text the server sent, or "" when there is none, so screens fall back to their own text.
 */
public class ErroConexaoException extends Exception {

	private final int code;

	/** Client sent back with a 428 reply (terms to accept). */
	public Cliente cliente;

	public ErroConexaoException(int code) {
		this(code, "");
	}

	public ErroConexaoException(int code, String message) {
		super(message == null ? "" : message);
		this.code = code;
	}

	public ErroConexaoException(Cliente cliente) {
		this(-428);
		this.cliente = cliente;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String getMessage() {
		String message = super.getMessage();
		return message == null ? "" : message;
	}
}
