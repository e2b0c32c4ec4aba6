/*
 * Stores a task's outcome in the first slot of one-element arrays supplied by the caller, so the
 * code that started the task can read the LinkcToken or the error afterwards.
 */
package app.network;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

/**
 * Listener que guarda o resultado ou o erro da conexão nos arrays recebidos.
 */
public final class RequestCallback implements ConnectionListener {

    public final LinkcAuthRequest.LinkcToken[] resultHolder;

    public final ErroConexaoException[] errorHolder;

    public RequestCallback(LinkcAuthRequest.LinkcToken[] resultHolder, ErroConexaoException[] errorHolder) {
        this.resultHolder = resultHolder;
        this.errorHolder = errorHolder;
    }

    @Override
    public final void conexaoRetornouComErro(final HttpTask task) {
        errorHolder[0] = task.error;
    }

    @Override
    public final void conexaoRetornouComSucesso(final HttpTask task) {
        // The cast throws ClassCastException unless the task's result is a LinkcToken or null.
        LinkcAuthRequest.LinkcToken result = (LinkcAuthRequest.LinkcToken) task.getResult();
        resultHolder[0] = result;
    }

}
