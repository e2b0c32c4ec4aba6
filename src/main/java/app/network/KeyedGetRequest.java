/*
 * Base for GET requests that carry a lookup key, which subclasses put into their paths; useCache
 * is final and false, so none of them is ever cached.
 */
package app.network;

public abstract class KeyedGetRequest extends BaseRequest {
    public String key;

    public KeyedGetRequest(ConnectionListener listener, String urlBase, String key) {
        super(listener, urlBase);
        this.key = key;
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final boolean useCache() {
        return false;
    }
}
