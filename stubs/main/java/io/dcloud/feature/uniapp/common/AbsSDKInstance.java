package io.dcloud.feature.uniapp.common;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the uni-app host API (not served by any registry): the page instance a module
 * belongs to. The host (here the runner in stubs/robolectric) supplies the context and delivers global
 * events to the page's JS listeners.
 */
public abstract class AbsSDKInstance {
    public abstract Context getContext();

    public abstract void fireGlobalEventCallback(String eventName, Map<String, Object> params);
}
