package br.com.ralratro.frameworkestacionamento.conexao;

/**
 * Failure of a parking gateway request, kept in {@code TaskResult.erro}. The code is the negated
 * HTTP status (-401, -404, -422, -500, ...) or a local one: -1000 no connection, -1001 unreadable
 * reply. The message is the text the gateway sent ("" when there is none), so screens fall back
 * to their own text.
 */
public class ErroConexaoException extends Exception {

    public final int codigo;

    public ErroConexaoException(int codigo) {
        this(codigo, "");
    }

    public ErroConexaoException(int codigo, String mensagem) {
        super(mensagem == null ? "" : mensagem);
        this.codigo = codigo;
    }

    public String getMensagem() {
        String mensagem = getMessage();
        return mensagem == null ? "" : mensagem;
    }
}
