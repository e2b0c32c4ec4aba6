package impl;

import model.Instance;

/**
 * The plain {@link Instance} that factory.InstanceFactory hands out, a new one on each call.
 */
public class DefaultInstance implements Instance {
}
