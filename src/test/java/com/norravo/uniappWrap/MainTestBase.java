package com.norravo.uniappWrap;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.norravo.host.UniHost;
import com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF;
import com.norravo.sdk.model.LoginDat;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Main as the host page holds it, and the events JS gets from it. */
@RunWith(RobolectricTestRunner.class)
public abstract class MainTestBase {
    protected final UniHost host = new UniHost(RuntimeEnvironment.getApplication(), null);
    protected final Main js = host.module;

    @After
    public void uninit() {
        js.uninit();
    }

    /** init, u1 logged in with the demo account and a new meeting (the main looper run): its ID. */
    public static int loginWithNewMeeting(UniHost host) {
        host.module.init(new JSONObject(), code -> { });
        LoginDat dat = new LoginDat();
        dat.authAcnt = "demoApp";
        dat.authPswd = "demoSecret";
        dat.privAcnt = "u1";
        host.module.login(dat, "c-login");
        host.module.createMeeting("c-create");
        shadowOf(Looper.getMainLooper()).idle();
        return find(host.events, "createMeetingSuccess").getIntValue("ID");
    }

    /** Runs the main looper (with a second of its clock) and hands over the events JS got. */
    protected List<JSONObject> events() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<JSONObject> got = new ArrayList<>(host.events);
        host.events.clear();
        return got;
    }

    protected static String methods(List<JSONObject> events) {
        return events.stream().map(e -> e.getString("method")).collect(Collectors.joining(" "));
    }

    protected static JSONObject find(List<JSONObject> events, String method) {
        return events.stream().filter(e -> method.equals(e.getString("method"))).findFirst()
                .orElseThrow(() -> new AssertionError(method + " not in " + methods(events)));
    }

    protected static int err(CRVIDEOSDK_ERR_DEF code) {
        return code.value();
    }
}
