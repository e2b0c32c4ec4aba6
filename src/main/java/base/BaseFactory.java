package base;

import model.Instance;

/**
 * Creates {@link Instance}s; subclasses decide which.
 */
public abstract class BaseFactory {
    public abstract Instance create();
}
