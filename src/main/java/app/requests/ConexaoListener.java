package app.requests;

/**
 * Receives the outcome of a {@link TaskResult} on the main thread. The finished task is passed
 * back, so the listener reads {@code data}, {@code erro} and the status code from it.
 */
public interface ConexaoListener {

    void onSucesso(TaskResult taskResult);

    void onErro(TaskResult taskResult);
}
