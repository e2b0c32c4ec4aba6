package app.coupon;

import app.network.ConnectionListener;

/**
 * Receives the reply of a coupon redemption (app.network.CouponRedeemRequest2).
 */
public interface CouponRedeemListener extends ConnectionListener {
}
