/*
 * Two callbacks, each handed the HttpTask, for a connection that succeeded or failed.
 */
package app.network;

public interface ConnectionListener {
    public void conexaoRetornouComSucesso(HttpTask resp);
    public void conexaoRetornouComErro(HttpTask resp);
}
