package br.com.ralratro.frameworkestacionamento;

/**
 * Marker for the host app's Firebase hook. The framework only keeps the instance set through
 * {@link MBFrameworkEstacionamento#setFirebaseListener} and hands it back.
 */
public interface MBFrameworkEstacionamentoFirebaseListener {
}
