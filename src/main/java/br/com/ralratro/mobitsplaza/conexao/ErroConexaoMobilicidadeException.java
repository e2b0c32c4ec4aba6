package br.com.ralratro.mobitsplaza.conexao;

/**
 * Failure reported by the Mobilicidade API: the code is the API's {@code codeError} (10502 when
 * no access token could be obtained) and the message its {@code message}.
 */
public class ErroConexaoMobilicidadeException extends ErroConexaoException {

	public ErroConexaoMobilicidadeException(int code, String message) {
		super(code, message);
	}
}
