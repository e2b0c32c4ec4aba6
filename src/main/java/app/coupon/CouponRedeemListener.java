package app.coupon;

import app.network.ConnectionListener;

/**
 * Receives the reply of a coupon redemption (app.network.IssuedCouponRedeemRequest).
 */
public interface CouponRedeemListener extends ConnectionListener {
}
