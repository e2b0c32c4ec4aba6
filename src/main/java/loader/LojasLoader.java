package loader;

import app.network.ConnectionListener;
import app.network.LojasConnection;

/**
 * The food-court stores of an area that take table reservations: the store list request of
 * LojasConnection, limited to stores with a reservation ("reserva_mesa=true"). Its result is the
 * same ArrayList of Loja, so the store list screens treat it as any LojasConnection.
 */
public class LojasLoader extends LojasConnection {

	public LojasLoader(ConnectionListener listener, String area, String cookie) {
		super(listener, true, area, cookie);
	}

	@Override
	public String buildQuery() {
		return super.buildQuery() + "&reserva_mesa=true";
	}
}
