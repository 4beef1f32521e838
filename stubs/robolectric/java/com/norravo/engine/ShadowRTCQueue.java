/*
 * Every call keeps its state in the shared Engine rather than in the shadow: queuingQue, with -1
 * meaning not queuing; services, mapping queue ID to call_type; assigned; and session. Methods
 * with a result first send it to the queue callback, and only on NOERR change that state and
 * report queueStatusChanged. Status counts are 0 or 1, and a queuing position is always 1, because
 * the only user modelled is the logged-in one, who acts both as client and as agent.
 */
package com.norravo.engine;

import static com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF.*;

import android.os.SystemClock;

import com.norravo.sdk.RTCQueue;
import com.norravo.sdk.RTCQueueCallback;
import com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF;
import com.norravo.sdk.model.QueueInfo;
import com.norravo.sdk.model.QueueStatus;
import com.norravo.sdk.model.QueuingInfo;
import com.norravo.sdk.model.UserInfo;
import com.norravo.sdk.model.VideoSessionInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/**
 * Stand-in for the native engine's RTCQueue part (see Engine): the server's queues (settings),
 * the logged-in user as a queuing client and as an agent, and the assignment between the two.
 * Arguments mean what Main passes: startQueuing(queID, usrExtDat, cookie),
 * startService(queID, maxQueuingCanAccept, cookie); an agent with maxQueuingCanAccept > 0 is
 * assigned waiting users automatically, else asks with reqAssignUser.
 */
@Implements(RTCQueue.class)
public class ShadowRTCQueue {

    /** As ShadowRTCMgr.check, then NoQueue refuses queues, and all but initQueue need initQueue. */
    private static CRVIDEOSDK_ERR_DEF check(Engine e, boolean needInitQueue) {
        CRVIDEOSDK_ERR_DEF err = ShadowRTCMgr.check(e, false, null);
        if (err == CRVIDEOSDK_NOERR && "1".equals(e.initParams.get("NoQueue"))) {
            err = CRVIDEOSDK_FEATURE_DISABLED;
        }
        return err == CRVIDEOSDK_NOERR && needInitQueue && !e.queueInited ? CRVIDEOSDK_NOT_INIT : err;
    }

    private static boolean known(Engine e, int queueId) {
        return e.queues().stream().anyMatch(q -> q.queID == queueId);
    }

    private static int secondsSince(long since) {
        return (int) ((SystemClock.uptimeMillis() - since) / 1000);
    }

    private static QueueStatus status(Engine e, int queueId) {
        QueueStatus s = new QueueStatus();
        s.queID = queueId;
        s.agentNum = e.services.containsKey(queueId) ? 1 : 0;
        s.waitNum = e.queuingQue == queueId ? 1 : 0;
        s.srvNum = e.session != null && e.sessionQue == queueId ? 1 : 0;
        return s;
    }

    private static QueuingInfo queuing(Engine e) {
        QueuingInfo info = new QueuingInfo();
        if (e.queuingQue >= 0) {
            info.queID = e.queuingQue;
            info.position = 1;
            info.queuingTime = secondsSince(e.queuingSince);
        }
        return info;
    }

    /** The logged-in user as the queuing user an agent is given. */
    private static UserInfo queuingUser(Engine e) {
        UserInfo u = new UserInfo();
        u.queID = e.queuingQue;
        u.usrID = e.loginUser;
        u.usrExtDat = e.queuingExt;
        u.queuingTime = secondsSince(e.queuingSince);
        return u;
    }

    private static void changed(Engine e, int queueId, boolean queuing) {
        if (queuing) {
            QueuingInfo info = queuing(e);
            e.toQueue(cb -> cb.queuingInfoChanged(info));
        }
        QueueStatus s = status(e, queueId);
        e.toQueue(cb -> cb.queueStatusChanged(s));
    }

    /** A free agent whose service takes users automatically is given the waiting user. */
    private static void assign(Engine e) {
        if (e.assigned == null && e.session == null && e.queuingQue >= 0
                && e.services.getOrDefault(e.queuingQue, 0) > 0) {
            UserInfo u = e.assigned = queuingUser(e);
            e.toQueue(cb -> cb.autoAssignUser(u));
        }
    }

    @Implementation
    protected void setCallback(RTCQueueCallback callback) {
        Engine.get().queueCallback = callback;
    }

    @Implementation
    public void initQueue(String userData) {
        Engine e = Engine.get();
        CRVIDEOSDK_ERR_DEF err = check(e, false);
        e.queueInited |= err == CRVIDEOSDK_NOERR;
        e.toQueue(cb -> cb.initQueueDatRslt(err, userData));
    }

    /** The server's queues once initQueue has loaded them, else none. */
    @Implementation
    public ArrayList<QueueInfo> getAllQueueInfo() {
        Engine e = Engine.get();
        return check(e, true) == CRVIDEOSDK_NOERR ? new ArrayList<>(e.queues()) : new ArrayList<>();
    }

    /** null for a queue the server doesn't have. */
    @Implementation
    public QueueStatus getQueueStatus(int queueId) {
        Engine e = Engine.get();
        return known(e, queueId) ? status(e, queueId) : null;
    }

    @Implementation
    public QueuingInfo getQueuingInfo() {
        return queuing(Engine.get());
    }

    @Implementation
    public void startQueuing(int queueId, String usrExtDat, String cookie) {
        Engine e = Engine.get();
        CRVIDEOSDK_ERR_DEF err = check(e, true);
        if (err == CRVIDEOSDK_NOERR) {
            err = !known(e, queueId) ? CRVIDEOSDK_QUEUE_NOT_EXIST
                    : e.queuingQue >= 0 || e.session != null ? CRVIDEOSDK_PARAM_ERR : CRVIDEOSDK_NOERR;
        }
        CRVIDEOSDK_ERR_DEF rslt = err;
        e.toQueue(cb -> cb.startQueuingRslt(rslt, cookie));
        if (rslt == CRVIDEOSDK_NOERR) {
            e.queuingQue = queueId;
            e.queuingSince = SystemClock.uptimeMillis();
            e.queuingExt = usrExtDat;
            changed(e, queueId, true);
            assign(e);
        }
    }

    /** Leaving the queue takes back an assignment not yet answered (the agent gets cancelAssignUser). */
    @Implementation
    public void stopQueuing(String userData) {
        Engine e = Engine.get();
        CRVIDEOSDK_ERR_DEF err = check(e, true);
        if (err == CRVIDEOSDK_NOERR && e.queuingQue < 0) {
            err = CRVIDEOSDK_PARAM_ERR;
        }
        CRVIDEOSDK_ERR_DEF rslt = err;
        e.toQueue(cb -> cb.stopQueuingRslt(rslt, userData));
        if (rslt == CRVIDEOSDK_NOERR) {
            int queueId = e.queuingQue;
            UserInfo u = e.assigned;
            if (u != null) {
                e.toQueue(cb -> cb.cancelAssignUser(u.queID, u.usrID));
            }
            e.assigned = null;
            e.queuingQue = -1;
            changed(e, queueId, true);
        }
    }

    @Implementation
    public void startService(int queueId, int call_type, String userData) {
        Engine e = Engine.get();
        CRVIDEOSDK_ERR_DEF err = check(e, true);
        if (err == CRVIDEOSDK_NOERR && !known(e, queueId)) {
            err = CRVIDEOSDK_QUEUE_NOT_EXIST;
        }
        CRVIDEOSDK_ERR_DEF rslt = err;
        e.toQueue(cb -> cb.startServiceRslt(queueId, rslt, userData));
        if (rslt == CRVIDEOSDK_NOERR) {
            e.services.put(queueId, call_type);
            changed(e, queueId, false);
            assign(e);
        }
    }

    @Implementation
    public void stopService(int queueId, String userData) {
        Engine e = Engine.get();
        CRVIDEOSDK_ERR_DEF err = check(e, true);
        if (err == CRVIDEOSDK_NOERR && e.services.remove(queueId) == null) {
            err = CRVIDEOSDK_QUEUE_NOT_EXIST;
        }
        CRVIDEOSDK_ERR_DEF rslt = err;
        e.toQueue(cb -> cb.stopServiceRslt(queueId, rslt, userData));
        if (rslt == CRVIDEOSDK_NOERR) {
            if (e.assigned != null && e.assigned.queID == queueId) {
                e.assigned = null;
            }
            changed(e, queueId, false);
        }
    }

    /** A free agent asks for the user waiting in one of its queues. */
    @Implementation
    public void reqAssignUser(String userData) {
        Engine e = Engine.get();
        CRVIDEOSDK_ERR_DEF err = check(e, true);
        if (err == CRVIDEOSDK_NOERR) {
            err = e.assigned != null || e.session != null ? CRVIDEOSDK_PARAM_ERR
                    : e.queuingQue < 0 || !e.services.containsKey(e.queuingQue) ? CRVIDEOSDK_QUEUE_NO_USER
                    : CRVIDEOSDK_NOERR;
        }
        CRVIDEOSDK_ERR_DEF rslt = err;
        UserInfo u = rslt == CRVIDEOSDK_NOERR ? (e.assigned = queuingUser(e)) : null;
        e.toQueue(cb -> cb.reqAssignUserRslt(rslt, u, userData));
    }

    /** The error refusing an answer to an assignment, or NOERR when it is mine to answer. */
    private static CRVIDEOSDK_ERR_DEF answer(Engine e, int queueId, String userId) {
        CRVIDEOSDK_ERR_DEF err = check(e, true);
        UserInfo u = e.assigned;
        if (err == CRVIDEOSDK_NOERR && (u == null || u.queID != queueId || !u.usrID.equals(userId))) {
            err = CRVIDEOSDK_PARAM_ERR;
        }
        return err;
    }

    /** The user leaves the queue and the two talk: a call (in getSessionInfo) in a new meeting. */
    @Implementation
    public void acceptAssignUser(int queueId, String userId, String userData) {
        Engine e = Engine.get();
        CRVIDEOSDK_ERR_DEF err = answer(e, queueId, userId);
        e.toQueue(cb -> cb.responseAssignUserRslt(err, userData));
        if (err != CRVIDEOSDK_NOERR) {
            return;
        }
        VideoSessionInfo s = e.session = new VideoSessionInfo();
        s.callID = e.newId("call");
        s.peerID = userId;
        s.meetingID = e.newMeeting();
        Engine.Session call = new Engine.Session(e.loginUser, userId, false);
        call.talking = true;
        e.calls.put(s.callID, call);
        e.sessionQue = queueId;
        e.sessionSince = SystemClock.uptimeMillis();
        e.assigned = null;
        e.queuingQue = -1;
        changed(e, queueId, true);
        ShadowRTCMgr.statusChanged(e);
    }

    /** The user stays in the queue. */
    @Implementation
    public void rejectAssignUser(int queueId, String userId, String userData) {
        Engine e = Engine.get();
        CRVIDEOSDK_ERR_DEF err = answer(e, queueId, userId);
        if (err == CRVIDEOSDK_NOERR) {
            e.assigned = null;
        }
        e.toQueue(cb -> cb.responseAssignUserRslt(err, userData));
    }

    @Implementation
    public ArrayList<Integer> getServiceQueues() {
        return new ArrayList<>(Engine.get().services.keySet());
    }

    /** The call an accepted assignment led to, or null. */
    @Implementation
    public VideoSessionInfo getSessionInfo() {
        Engine e = Engine.get();
        if (e.session != null) {
            e.session.duration = secondsSince(e.sessionSince);
        }
        return e.session;
    }
}
