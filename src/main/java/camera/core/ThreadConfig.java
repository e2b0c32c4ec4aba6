package camera.core;

import java.util.concurrent.Executor;

import core.Config;
import core.ConfigOption;
import core.ReadableConfig;

/**
 * Configuration containing options for anything that involves threading.
 */
public interface ThreadConfig extends ReadableConfig {

    /** Option: camerax.core.thread.backgroundExecutor */
    ConfigOption backgroundExecutor =
            Config.Option.create(Executor.class, "camerax.core.thread.backgroundExecutor");

}
