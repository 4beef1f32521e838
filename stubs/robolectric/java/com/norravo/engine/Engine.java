package com.norravo.engine;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.norravo.sdk.RTCMeetingCallback;
import com.norravo.sdk.RTCMgrCallback;
import com.norravo.sdk.RTCQueueCallback;
import com.norravo.sdk.model.QueueInfo;
import com.norravo.sdk.model.UserInfo;
import com.norravo.sdk.model.VideoSessionInfo;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Stand-in for the native meeting engine (libRTCSDK_Android, which can't be had) and the meeting
 * server it talks to. One small in-process state, shared by the Robolectric shadows of this
 * package; engine-settings.json beside it holds what the server is configured with. Results are
 * posted on the main looper to the callbacks the SDK handed in, as the engine does.
 * The package-private fields are ShadowRTCMgr's and ShadowRTCQueue's state; the other parts
 * (Meeting, Media, Mixers, Attrs, Boards) keep theirs and are held here with part().
 */
public final class Engine {
    private static Engine sInstance;

    /** What the server is configured with (engine-settings.json). */
    public final JSONObject settings;
    public RTCMgrCallback mgrCallback;
    public RTCQueueCallback queueCallback;
    public RTCMeetingCallback meetingCallback;
    /** The WBMgrHelper given to setWBHelper. */
    public Object wbHelper;
    /** The logged-in user, or null. */
    public String loginUser;

    /** Set by a successful RTCSDK init, cleared by uninit. */
    public boolean inited;
    /** The data path init was given (received files go to its recv/). */
    public String dataPath;
    /** init's params: "NoCall"/"NoQueue" = "1" refuse calls/queues. */
    public final Map<String, String> initParams = new HashMap<>();
    /** The server address: the settings' until setServerAddr stores another. */
    public String serverAddr;
    /** Every line written with RTCSDK.writeLog after init: level name, a space, the content. */
    public final List<String> logLines = new ArrayList<>();

    /** IDs of the meetings that exist on the server (createMeeting adds, destroyMeeting removes). */
    public final Set<Integer> meetings = new LinkedHashSet<>();
    /** The meeting the logged-in user is in, 0 = none: the RTCMeeting shadow keeps it on enter/exit;
     *  destroyMeeting of it posts meetingStopped. */
    public int currentMeeting;

    // ---- ShadowRTCMgr's state ----
    int authErrCode;
    String authErrDesc = "";
    int dndStatus;
    boolean statusNotify;
    /** Calls and invites by ID. */
    final Map<String, Session> calls = new HashMap<>();
    final Map<String, Session> invites = new HashMap<>();
    /** File sends still running, by message ID: the receiver. */
    final Map<String, String> fileSends = new HashMap<>();

    // ---- ShadowRTCQueue's state ----
    boolean queueInited;
    /** The queue I wait in (-1 = none), since when, and the usrExtDat given to startQueuing. */
    int queuingQue = -1;
    long queuingSince;
    String queuingExt = "";
    /** Queues I serve as an agent: queue ID → maxQueuingCanAccept (> 0 = assign automatically). */
    final Map<Integer, Integer> services = new LinkedHashMap<>();
    /** The queuing user assigned to me as an agent and not yet answered, or null. */
    UserInfo assigned;
    /** The call an accepted assignment led to (also in calls), its queue and start. */
    VideoSessionInfo session;
    int sessionQue;
    long sessionSince;

    private int nextId = 1;
    private int nextMeetingId = 80000001;
    private final Application app;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Class<?>, Object> parts = new HashMap<>();

    private Engine(Application app) {
        this.app = app;
        try (InputStream in = Engine.class.getResourceAsStream("/engine-settings.json")) {
            settings = JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("engine-settings.json not readable", e);
        }
        serverAddr = settings.getString("serverAddr");
    }

    /** The state of this test's "process": Robolectric calls no @Resetter of a shadow named in
     *  robolectric.properties, but gives each test a new application, so a new one starts afresh. */
    public static synchronized Engine get() {
        Application app = RuntimeEnvironment.getApplication();
        if (sInstance == null || sInstance.app != app) {
            sInstance = new Engine(app);
        }
        return sInstance;
    }

    /** This state's part of a type, made the first time it is asked for. */
    @SuppressWarnings("unchecked")
    synchronized <T> T part(Class<T> type, Supplier<T> make) {
        return (T) parts.computeIfAbsent(type, t -> make.get());
    }

    /** Runs r later on the main looper, as the engine's callbacks arrive. */
    public void post(Runnable r) {
        mainHandler.post(r);
    }

    public void postDelayed(Runnable r, long delayMs) {
        mainHandler.postDelayed(r, delayMs);
    }

    /** Posts an event to the callback set with RTCMgr.setCallback (dropped if none is set then). */
    public void toMgr(Consumer<RTCMgrCallback> event) {
        post(() -> { if (mgrCallback != null) event.accept(mgrCallback); });
    }

    public void toQueue(Consumer<RTCQueueCallback> event) {
        post(() -> { if (queueCallback != null) event.accept(queueCallback); });
    }

    public void toMeeting(Consumer<RTCMeetingCallback> event) {
        post(() -> { if (meetingCallback != null) event.accept(meetingCallback); });
    }

    /** A new ID, unique in this process, e.g. newId("call") = "call-3". */
    public String newId(String kind) {
        return kind + "-" + nextId++;
    }

    /** Creates a meeting on the server and returns its ID. */
    public int newMeeting() {
        int id = nextMeetingId++;
        meetings.add(id);
        return id;
    }

    /** Whether a user is logged in: in one process only the logged-in user is. */
    public boolean isOnline(String userID) {
        return userID != null && userID.equals(loginUser);
    }

    /** The nick name the settings give a user, or the user ID. */
    public String nickName(String userID) {
        for (Object o : settings.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            if (u.getString("userID").equals(userID)) {
                return u.getString("nickName");
            }
        }
        return userID;
    }

    /** Forgets the logged-in user and everything they had going (logout, uninit). */
    void forgetUser() {
        loginUser = null;
        dndStatus = 0;
        statusNotify = false;
        calls.clear();
        invites.clear();
        fileSends.clear();
        queueInited = false;
        queuingQue = -1;
        services.clear();
        assigned = null;
        session = null;
        currentMeeting = 0;
    }

    /** A call or an invite from one user to another (to lists every callee of callMoreParty). */
    static final class Session {
        final String from;
        final String to;
        final boolean more;
        boolean talking;

        Session(String from, String to, boolean more) {
            this.from = from;
            this.to = to;
            this.more = more;
        }
    }

    /** The queues the server is configured with. */
    public List<QueueInfo> queues() {
        return settings.getJSONArray("queues").toJavaList(QueueInfo.class);
    }
}
