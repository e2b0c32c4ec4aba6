package br.com.ralratro.frameworkestacionamento;

/**
 * Told by {@link MBFrameworkEstacionamento} when a parking flow cannot start: a missing or invalid
 * argument, or a garage the lock check reports as blocked.
 */
public interface Callback {

    void onError(String mensagem);
}
