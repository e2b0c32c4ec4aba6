package camera.core;

import core.Config;
import core.ConfigOption;
import core.ReadableConfig;

/**
 * Configuration containing properties which are unique to individual types of use case targets.
 */
public interface TargetConfig<T> extends ReadableConfig {

    /** Option: camerax.core.target.name */
    ConfigOption targetName = Config.Option.create(String.class, "camerax.core.target.name");

    /** Option: camerax.core.target.class */
    ConfigOption targetClass = Config.Option.create(Class.class, "camerax.core.target.class");

    /** Returns the target name, or {@code valueIfMissing} if none is set. */
    default String retrieveTargetName(String valueIfMissing) {
        // Every config implementing this interface reads the same shared targetName key, stored as
        // a String.
        return retrieveOption(targetName, valueIfMissing);
    }
}
