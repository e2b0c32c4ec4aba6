package app.model;

import java.util.Date;

import org.json.JSONObject;

/**
 * A coupon issued to the client (an entry of /api/v2/cupons_emitidos.json). status is one of
 * "a_expirar", "emitido", "expirado", "consumido", "cancelado".
 */
public class Coupon extends Modelo {

	public int id;
	/** The code shown to the store / copied by the client. */
	public String codigo;
	public String status;
	public Date obtainedAt;
	public Date expiresAt;
	public Date usedAt;
	/** The coupon this one was issued from. */
	public Cupom cupom;
	/** Image address of the QR code of the redemption URL. */
	public String qrCodeUrl;

	public Coupon() {
	}

	public Coupon(JSONObject json) {
		id = integer(json, "id");
		codigo = str(json, "codigo");
		status = str(json, "status");
		obtainedAt = date(json, "emitido_em");
		expiresAt = date(json, "expira_em");
		usedAt = date(json, "consumido_em");
	}
}
