package app.session;

import app.model.Coupon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The client's issued coupons of one status, in the order /api/v2/cupons_emitidos.json groups
 * them. status is the position of the group's key in {@link #statusCodes}.
 */
public class CouponGroup {

	public static final Map<String, Integer> statusCodes = new HashMap<String, Integer>();

	static {
		statusCodes.put("a_expirar", 0);
		statusCodes.put("emitido", 1);
		statusCodes.put("expirado", 2);
		statusCodes.put("consumido", 3);
		statusCodes.put("cancelado", 4);
	}

	public Integer status;
	public ArrayList<Coupon> coupons = new ArrayList<Coupon>();
}
