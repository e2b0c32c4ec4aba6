package br.com.ralratro.zenvanex.conexao;

import androidx.annotation.StringRes;

import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

/**
 * Failure of a promotions-module request (ApiTask.error). The code is the negated HTTP status
 * (-400, -401, -404, -422, -500) or a local code: -1000 offline, -1001 unreadable reply, -999
 * cancelled. The message is the server's text (400/422 bodies), or "" when there is none.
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

    public int getCodigo() {
        return codigo;
    }

    public String getErrorMessage() {
        String mensagem = getMessage();
        return mensagem == null ? "" : mensagem;
    }

    /** The screens' own text for an error code, used when the server sent none. */
    @StringRes
    public static int getMensagemErro(int codigo) {
        switch (codigo) {
            case -1000:
                return R.string.mensagem_sem_internet;
            case -401:
                return R.string.ep_erro_conexao_sessao_expirada;
            default:
                return R.string.ep_erro_conexao_inesperado;
        }
    }
}
