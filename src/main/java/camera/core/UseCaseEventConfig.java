package camera.core;

import camerax.UseCase;

import core.Config;
import core.ConfigOption;
import core.ReadableConfig;

/**
 * Configuration containing options for responding to UseCase events.
 */
public interface UseCaseEventConfig extends ReadableConfig {

    // Option declarations:
    /** Option: camerax.core.useCaseEventCallback */
    ConfigOption eventCallback =
            Config.Option.create(UseCase.EventCallback.class, "camerax.core.useCaseEventCallback");

    /**
     * Returns null when no callback was set, so callers must check before invoking it.
     */
    default UseCase.EventCallback getUseCaseEventCallback() {
        return retrieveOption(eventCallback, null);
    }
}
