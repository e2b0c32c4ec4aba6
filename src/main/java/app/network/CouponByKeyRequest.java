/*
 * Fetches a coupon by its key instead of its numeric id. It reuses the parent's GET, parsing and
 * 400 handling: the id passed up is 0 and only the path changes.
 */
package app.network;

public final class CouponByKeyRequest extends CouponDetailRequest {
    public String key;

    public CouponByKeyRequest(ConnectionListener connectionListener, String url, String key) {
        super(connectionListener, url, 0);
        this.key = key;
    }

    /**
     * @return the path
     */
    @Override
    public String getPath() {
        return "/api/v1/cupons/chave/" + key + ".json";
    }
}
