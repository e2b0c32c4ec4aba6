package app.requests;

/**
 * Listener of a {@link LinkcLoginRequest}; on success the request's data is a
 * {@link LinkcSession.LoginResult}.
 */
public interface LinkcLoginListener extends ConexaoListener {
}
