package com.norravo.host;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.norravo.uniappWrap.Main;

import io.dcloud.feature.uniapp.common.AbsSDKInstance;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the uni-app host's page instance (the host can't be had): it makes the module, gives
 * it its context and collects the global events the module fires, as JS listeners would get them.
 */
public class UniHost extends AbsSDKInstance {
    private final Context context;
    private final PrintStream out;
    public final Main module = new Main();
    /** Every "mgrCallback" event, in order, as JS receives it. */
    public final List<JSONObject> events = new ArrayList<>();

    public UniHost(Context context, PrintStream out) {
        this.context = context;
        this.out = out;
        module.mUniSDKInstance = this;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        JSONObject event = (JSONObject) JSONObject.toJSON(params);
        events.add(event);
        if (out != null) {
            out.println(eventName + " " + event.toJSONString());
        }
    }
}
