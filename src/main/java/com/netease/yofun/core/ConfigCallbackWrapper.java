package com.netease.yofun.core;

import com.netease.yofun.core.SdkConfigChecker.ConfigState;
import com.netease.yofun.core.SdkConfigChecker.ResultCallback;
import com.netease.yofun.network.data.ConfigResponse;

/**
 * Turns the outcome of a fetch into the checker's result: a fetched config is saved into the
 * state; a failed forced fetch clears the stored config.
 */
class ConfigCallbackWrapper {

    private final ConfigState state;
    private final ResultCallback callback;
    private final boolean forceRefresh;

    ConfigCallbackWrapper(ConfigState state, ResultCallback callback, boolean forceRefresh) {
        this.state = state;
        this.callback = callback;
        this.forceRefresh = forceRefresh;
    }

    void onSuccess(ConfigResponse config) {
        state.saveConfig(config);
        if (callback != null)
            callback.onResult(0, "", state);
    }

    void onFailure(int code, String msg) {
        if (forceRefresh)
            ConfigState.clearStoredConfig();
        if (callback != null)
            callback.onResult(code, msg, state);
    }
}
