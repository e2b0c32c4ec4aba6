package app.views;

import app.network.ConnectionListener;

/**
 * A screen that receives the parking coupons list (app.network.ParkingCouponsRequest).
 */
public interface ApiHost extends ConnectionListener {
}
