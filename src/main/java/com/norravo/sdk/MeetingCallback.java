/*
 * Relays meeting, screen-capture and speaker events to every listener that the SDK's clients
 * register, through one shared instance. The constructor hooks that instance into the screen
 * capture service and the audio helper, so events from those sources and from the meeting layer
 * reach the same object. Each override wraps its arguments in a CRCallBackMgr.PostHandler and
 * hands it to mCallBackMgr. The manager then calls the same-named method on each registered
 * RTCMeetingCallback. Three events do local work before fan-out: enterMeetingRslt and
 * notifyVideoData first inform SDKUIHelper, and videoStatusChanged clears a user's video view when
 * that video stops being open or opening. Listeners must be registered through registerCallback
 * before an event fires, or they will not see it.
 */
package com.norravo.sdk;

import android.app.Notification;
import android.graphics.Rect;

import com.norravo.screencapture.ScreenCaptureService;
import com.norravo.sdk.model.ASTATUS;
import com.norravo.sdk.model.BoardInfo;
import com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF;
import com.norravo.sdk.model.CRVIDEOSDK_MEETING_DROPPED_REASON;
import com.norravo.sdk.model.MEDIA_STOP_REASON;
import com.norravo.sdk.model.MIXER_STATE;
import com.norravo.sdk.model.MeetingAttr;
import com.norravo.sdk.model.MixerOutputInfo;
import com.norravo.sdk.model.ScreenMarkData;
import com.norravo.sdk.model.Size;
import com.norravo.sdk.model.UsrVideoId;
import com.norravo.sdk.model.VSTATUS;
import com.norravo.sdk.model.VideoStreamStatic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.crmedia.clearvoice.CRAudioHelper;

/**
 * Implements three callback interfaces, so one object is the single sink for meeting events, for
 * screen capture events and for the audio helper's speaker events. Nearly every override has the
 * same shape: copy the parameters into a PostHandler closure and let mCallBackMgr run that closure
 * against its registered listeners. Arguments travel by reference, so every listener receives the
 * very same objects the caller passed in.
 */
final class MeetingCallback implements RTCMeetingCallback, ScreenCaptureService.ScreenCallback, CRAudioHelper.SpeakerCallback {
    /**
     * Serves two purposes. It names the callback manager, and getInstance synchronizes on it as
     * its lock. Because it is a compile-time String constant, the lock is the interned literal
     * itself, not a private object.
     */
    private static final String TAG = "MeetingCallback";
    /**
     * Stays null until the first getInstance call. It is then assigned once and never cleared
     * anywhere in this class.
     */
    private static MeetingCallback mInstance = null;
    /**
     * Holds the listener list that every forwarding method posts to. Listener storage, duplicate
     * handling and the timing of delivery all live in CRCallBackMgr, not here.
     */
    private final CRCallBackMgr<RTCMeetingCallback> mCallBackMgr = new CRCallBackMgr<>(TAG);

    /**
     * Private, so instances come only from getInstance. Building one has side effects: it replaces
     * the screen capture service's static callback and the audio helper's speaker callback with
     * this object.
     */
    private MeetingCallback() {
        // Assigns a static field, so the screen capture service reports to whichever instance was
        // built last. The singleton guard in getInstance keeps that to exactly one object.
        ScreenCaptureService.mSdkCallback = this;
        // Registers with the CRAudioHelper singleton, so speaker events reach this object. From
        // here they fan out to the RTCMeetingCallback listeners like every other event.
        CRAudioHelper.getInstance().setSpeakerCallback(this);
    }

    /**
     * Delegates to the manager. From this call on, the listener receives events posted through
     * postCallbackList; events posted earlier are not replayed by anything in this class.
     */
    public void registerCallback(RTCMeetingCallback callback) {
        mCallBackMgr.registerCallback(callback);
    }

    /**
     * Delegates removal to the manager. What happens to events already posted but not yet
     * delivered to this listener is decided by CRCallBackMgr.
     */
    public void unregisterCallback(RTCMeetingCallback callback) {
        mCallBackMgr.unregisterCallback(callback);
    }

    /**
     * Lazy singleton. The first call builds the instance, with the constructor's wiring, inside
     * the lock; later calls find mInstance set and skip construction.
     */
    public static MeetingCallback getInstance() {
        // The null check and the construction both sit under the TAG lock. Two threads racing on
        // the first call therefore cannot both run the constructor and each overwrite the static
        // callback slots.
        synchronized (TAG) {
            if (null == mInstance) {
                mInstance = new MeetingCallback();
            }
        }
        // Reads mInstance after the lock is released. Once construction has happened, the field is
        // never reassigned, so every caller gets the same object.
        return mInstance;
    }

    // 语音检测模块 RTCMeetingCallback
    @Override
    public void notifySpeakerChanged(final int device) {
        // The template every forwarding method follows. The parameters are final because the
        // anonymous PostHandler captures them. postCallbackList then invokes handle once per
        // registered listener, at a time and on a thread chosen by CRCallBackMgr.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                // The device value is passed through unchanged. It is neither checked nor mapped
                // here, so its meaning is defined by the audio helper that raised the event.
                callback.notifySpeakerChanged(device);
            }
        });
    }

    @Override
    public void audioDevChanged() {
        // Carries no payload. Listeners learn only that the audio device set changed and must
        // query the current state themselves.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.audioDevChanged();
            }
        });
    }

    @Override
    public void notifyAllAudioClose(final String master) {
        // Forwards master as received. A null string is not filtered here and would reach every
        // listener.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.notifyAllAudioClose(master);
            }
        });
    }

    // 变声
    @Override
    public void notifySetVoiceChange(final short voiceMode, final short accompanyVol, final int status) {
        // voiceMode, accompanyVol and status are forwarded as-is, without range checks. Any valid
        // range is enforced by the sender or by the listeners.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.notifySetVoiceChange(voiceMode, accompanyVol, status);
            }
        });
    }

    @Override
    public void openVideoRslt(final String userId, final boolean open_video) {
        // The user id and the boolean go unchanged to every listener, in the order the manager
        // iterates them.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.openVideoRslt(userId, open_video);
            }
        });
    }

    @Override
    public void audioStatusChanged(final String userId, final ASTATUS oldStatus, final ASTATUS newStatus) {
        // Both the old and the new ASTATUS are passed, so listeners can react to particular
        // transitions. Unlike videoStatusChanged, no local UI work is done for audio transitions.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.audioStatusChanged(userId, oldStatus, newStatus);
            }
        });
    }

    @Override
    public void defVideoChanged(final String userId, final short defVideoIndex) {
        // defVideoIndex is a short and is forwarded without bounds checking against the user's
        // video list.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.defVideoChanged(userId, defVideoIndex);
            }
        });
    }

    /**
     * One of the few events with local work before fan-out.
     */
    @Override
    public void enterMeetingRslt(final CRVIDEOSDK_ERR_DEF code) {
        // SDKUIHelper is updated synchronously, before the listener notification is even handed to
        // the manager. Anything a listener reads from the UI helper in response therefore already
        // reflects this result.
        SDKUIHelper.getInstance().enterMeetingRslt(code);
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                // Every listener receives the same CRVIDEOSDK_ERR_DEF value, whether the entry
                // succeeded or failed; no branching on the code happens here.
                callback.enterMeetingRslt(code);
            }
        });
    }

    @Override
    public void setNickNameRsp(final CRVIDEOSDK_ERR_DEF code, final String user, final String newNickName) {
        // code, user and newNickName are forwarded together. Nothing here checks the code before
        // passing the new name along.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.setNickNameRsp(code, user, newNickName);
            }
        });
    }

    @Override
    public void notifyNickNameChanged(final String userId, final String oldNickName, final String newNickName) {
        // Both the old and the new nickname are forwarded, so listeners do not need to track the
        // previous name themselves.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.notifyNickNameChanged(userId, oldNickName, newNickName);
            }
        });
    }

    @Override
    public void meetingStopped() {
        // No local state is reset here; a meeting stop is only relayed. Cleanup is left to
        // SDKUIHelper's own paths and to the listeners.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.meetingStopped();
            }
        });
    }

    @Override
    public void micEnergyUpdate(final String userId, final int oldLevel, final int newLevel) {
        // Both the old and the new level are passed. A listener can compare them, for example to
        // tell whether the level went from 2 to 5 and rose, without storing history.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.micEnergyUpdate(userId, oldLevel, newLevel);
            }
        });
    }

    @Override
    public void netStateChanged(final int netState) {
        // The raw int state is relayed without translation into any enum.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.netStateChanged(netState);
            }
        });
    }

    @Override
    public void notifyScreenShareData(final String sharer, final Rect rtVideo, final Size size) {
        // The Rect and Size objects are shared by reference with every listener. A listener that
        // changes rtVideo changes it for the listeners that run after it.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.notifyScreenShareData(sharer, rtVideo, size);
            }
        });
    }

    @Override
    public void startScreenShareRslt(final CRVIDEOSDK_ERR_DEF errCode) {
        // Result codes for the screen-share start request pass straight through. Failure codes
        // receive no special handling here.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.startScreenShareRslt(errCode);
            }
        });
    }

    @Override
    public void stopScreenShareRslt(final CRVIDEOSDK_ERR_DEF errCode) {
        // Mirrors startScreenShareRslt for the stop request and carries the same pass-through
        // behaviour.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.stopScreenShareRslt(errCode);
            }
        });
    }

    @Override
    public void startScreenMarkRslt(final CRVIDEOSDK_ERR_DEF errCode) {
        // Marking start results are relayed without local state changes, just like the
        // screen-share results.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.startScreenMarkRslt(errCode);
            }
        });
    }

    @Override
    public void stopScreenMarkRslt(final CRVIDEOSDK_ERR_DEF errCode) {
        // Stop result for marking, relayed unchanged.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.stopScreenMarkRslt(errCode);
            }
        });
    }

    @Override
    public void notifyGiveCtrlRight(final String boardId, final String userId) {
        // boardId and userId are forwarded as a pair. No control-right state is tracked in this
        // class.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.notifyGiveCtrlRight(boardId, userId);
            }
        });
    }

    @Override
    public void notifyReleaseCtrlRight(final String boardId, final String userId) {
        // The counterpart of notifyGiveCtrlRight. Because nothing is stored here, a release for a
        // board that was never granted is relayed just the same.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.notifyReleaseCtrlRight(boardId, userId);
            }
        });
    }

    @Override
    public void notifyScreenShareStarted(final String user) {
        // Only the sharer's id is passed. Geometry arrives separately through
        // notifyScreenShareData.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.notifyScreenShareStarted(user);
            }
        });
    }

    @Override
    public void notifyScreenShareStopped(final String user) {
        // The sharer id is relayed. Screen views are not cleared here, unlike the video-stop
        // handling in videoStatusChanged.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.notifyScreenShareStopped(user);
            }
        });
    }

    /**
     * The second event with local work before fan-out.
     */
    @Override
    public void notifyVideoData(final UsrVideoId usrVideoId, final long dataLen) {
        // The UI helper sees the frame notification first, synchronously on the calling thread.
        // Listener delivery is then queued through the manager.
        SDKUIHelper.getInstance().notifyVideoData(usrVideoId, dataLen);
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                // The same UsrVideoId instance and dataLen go to every listener. dataLen is a long
                // and is not validated here, so a zero is still forwarded.
                callback.notifyVideoData(usrVideoId, dataLen);
            }
        });
    }

    @Override
    public void notifyVideoStreamStatic(final VideoStreamStatic videoStreamStatic) {
        // The statistics object is shared by reference across all listeners, without a copy.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.notifyVideoStreamStatic(videoStreamStatic);
            }
        });
    }

    @Override
    public void notifyScreenMarkStarted() {
        // A parameterless notification. Listeners cannot tell who started marking from this call
        // alone.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.notifyScreenMarkStarted();
            }
        });
    }

    @Override
    public void notifyScreenMarkStopped() {
        // The parameterless counterpart of notifyScreenMarkStarted.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.notifyScreenMarkStopped();
            }
        });
    }

    @Override
    public void enableOtherMark(final boolean enable) {
        // The boolean is relayed as received, with no memory of the previous value, so repeated
        // identical values are all delivered.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.enableOtherMark(enable);
            }
        });
    }

    @Override
    public void sendMarkData(final ScreenMarkData markData) {
        // A single ScreenMarkData object is forwarded by reference to each listener.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.sendMarkData(markData);
            }
        });
    }

    @Override
    public void sendAllMarkData(final ArrayList<ScreenMarkData> allData) {
        // The whole ArrayList is shared by reference, not copied. A listener that adds or removes
        // entries changes what later listeners see, and an empty list is forwarded like any other.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.sendAllMarkData(allData);
            }
        });
    }

    @Override
    public void clearAllMarks() {
        // Carries no ids. Listeners are expected to drop every mark they hold.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.clearAllMarks();
            }
        });
    }

    @Override
    public void delMarkData(final List<String> deleteIds, final String userId) {
        // deleteIds is shared by reference among all listeners. userId comes with it, but this
        // class does not check that the ids belong to that user.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.delMarkData(deleteIds, userId);
            }
        });
    }

    @Override
    public void userEnterMeeting(final String userId) {
        // Relays only the id. User lists are kept by the listeners, not here.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.userEnterMeeting(userId);
            }
        });
    }

    @Override
    public void userLeftMeeting(final String userId) {
        // No UI cleanup is triggered here for the departing user. Views are cleared only through
        // the video status transition handled in videoStatusChanged.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.userLeftMeeting(userId);
            }
        });
    }

    @Override
    public void videoDevChanged(final String devId) {
        // devId is relayed as a plain string, unchecked.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.videoDevChanged(devId);
            }
        });
    }

    /**
     * The third event with local work before fan-out.
     */
    @Override
    public void videoStatusChanged(final String user, final VSTATUS oldStatus, final VSTATUS newStatus) {
        // Clears the view only when video leaves the open-or-opening group. For example, VOPEN to
        // VOPENING keeps the view because both states are in the group; VOPENING to any other
        // status clears it; a transition that starts outside the group never clears it.
        if ((oldStatus == VSTATUS.VOPEN || oldStatus == VSTATUS.VOPENING) && (newStatus != VSTATUS.VOPEN && newStatus != VSTATUS.VOPENING)) {
            // Runs before listeners are notified, so a listener's handler sees the user's view
            // already cleared.
            SDKUIHelper.getInstance().clearVideoUIView(user);
        }
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.videoStatusChanged(user, oldStatus, newStatus);
            }
        });
    }

    @Override
    public void notifyMediaOpened(final int totalTime, final Size size) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                // totalTime and size are relayed as-is. The units of totalTime are whatever the
                // sender uses, with no conversion here.
                callback.notifyMediaOpened(totalTime, size);
            }
        });
    }

    @Override
    public void notifyMediaPause(final String sharer, final boolean pause) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                // The pause flag is forwarded along with the sharer; both pause and resume use
                // this single method.
                callback.notifyMediaPause(sharer, pause);
            }
        });
    }

    @Override
    public void notifyMediaStart(final String sharer) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                // Only the sharer is reported. Duration and size arrive separately through
                // notifyMediaOpened.
                callback.notifyMediaStart(sharer);
            }
        });
    }

    @Override
    public void notifyMediaStop(final String sharer, final MEDIA_STOP_REASON reason) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                // The MEDIA_STOP_REASON enum is forwarded without branching. Listeners decide how
                // each reason is handled.
                callback.notifyMediaStop(sharer, reason);
            }
        });
    }

    @Override
    public void notifyMediaData(final String userId, final int curPos) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                // curPos is relayed with no range check against the totalTime from
                // notifyMediaOpened.
                callback.notifyMediaData(userId, curPos);
            }
        });
    }

    @Override
    public void notifyInitBoardList(final List<String> boardList) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                // The board id list is shared by reference with every listener.
                callback.notifyInitBoardList(boardList);
            }
        });
    }

    @Override
    public void notifyCreateBoard(final BoardInfo boardInfo, final String creator) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                // boardInfo is passed by reference along with the creator id; nothing about the
                // board is recorded here.
                callback.notifyCreateBoard(boardInfo, creator);
            }
        });
    }

    @Override
    public void notifyCloseBoard(final String boardId, final String operator) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                // Closing is relayed without any check that the board was announced earlier
                // through notifyInitBoardList or notifyCreateBoard.
                callback.notifyCloseBoard(boardId, operator);
            }
        });
    }

    @Override
    public void notifyCurrentBoard(final String boardId, final String operator) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                // The current board and the operator are relayed. No current-board value is kept
                // in this class.
                callback.notifyCurrentBoard(boardId, operator);
            }
        });
    }

    @Override
    public void notifyBoardExinfoUpdated(final String boardId, final String exKey, final String exValue) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                // Arbitrary key/value strings are forwarded unparsed.
                callback.notifyBoardExinfoUpdated(boardId, exKey, exValue);
            }
        });
    }

    @Override
    public void notifyAudioPCMData(final int aSide, final byte[] data) {
        // The byte array is handed to every listener as the same instance. Changing its contents
        // in one listener changes the data the later listeners receive.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                // aSide is passed through as an int without interpretation here.
                callback.notifyAudioPCMData(aSide, data);
            }
        });
    }

    @Override
    public void notifyAudioErr(final CRVIDEOSDK_ERR_DEF code) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                // Audio errors go only to listeners; no local state is changed.
                callback.notifyAudioErr(code);
            }
        });
    }

    @Override
    public void locMixerOutputInfo(final String mixerId, final String nameOrUrl, final MixerOutputInfo outputInfo) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                // Three values describe a local mixer output. They are forwarded together, with
                // outputInfo shared by reference.
                callback.locMixerOutputInfo(mixerId, nameOrUrl, outputInfo);
            }
        });
    }

    @Override
    public void locMixerStateChanged(final String mixerId, final MIXER_STATE state) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                // The MIXER_STATE value is relayed without any state machine check on legal
                // transitions.
                callback.locMixerStateChanged(mixerId, state);
            }
        });
    }

    @Override
    public void sendMeetingCustomMsgRslt(final CRVIDEOSDK_ERR_DEF err, final String userData) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                // userData comes back beside the result code, unchanged, so listeners can relate
                // the result to the message they sent.
                callback.sendMeetingCustomMsgRslt(err, userData);
            }
        });
    }

    @Override
    public void notifyMeetingCustomMsg(final String uid, final String msg) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                // uid and msg are forwarded as plain strings; the message content is not parsed.
                callback.notifyMeetingCustomMsg(uid, msg);
            }
        });
    }

    @Override
    public void notifyMeetingAttrsChanged(final HashMap<String, MeetingAttr> attrs) {
        // The single-map overload. The overload further down carries separate added, updated and
        // deleted collections.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.notifyMeetingAttrsChanged(attrs);
            }
        });
    }

    @Override
    public void notifyMediaVolumeChanged(final int volume) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.notifyMediaVolumeChanged(volume);
            }
        });
    }

    @Override
    public void kickoutRslt(final CRVIDEOSDK_ERR_DEF rslt, final String uid) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.kickoutRslt(rslt, uid);
            }
        });
    }

    @Override
    public void meetingDropped(final CRVIDEOSDK_MEETING_DROPPED_REASON reason) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.meetingDropped(reason);
            }
        });
    }

    @Override
    public void getMeetingAllAttrsSuccess(final HashMap<String, MeetingAttr> attrs, final String callbackId) {
        // callbackId travels unchanged beside the attribute map. Like every attribute result
        // below, this class keeps no record of pending requests.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.getMeetingAllAttrsSuccess(attrs, callbackId);
            }
        });
    }

    @Override
    public void getMeetingAllAttrsFail(final CRVIDEOSDK_ERR_DEF err, final String callbackId) {
        // Failure counterpart of getMeetingAllAttrsSuccess. It carries the error code and the same
        // callbackId pass-through.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.getMeetingAllAttrsFail(err, callbackId);
            }
        });
    }

    @Override
    public void getMeetingAttrsSuccess(final HashMap<String, MeetingAttr> attrs, final String callbackId) {
        // Delivers the attribute map for a narrower query with the same callbackId pass-through as
        // the all-attributes variant.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.getMeetingAttrsSuccess(attrs, callbackId);
            }
        });
    }

    @Override
    public void getMeetingAttrsFail(final CRVIDEOSDK_ERR_DEF err, final String callbackId) {
        // Failure counterpart of getMeetingAttrsSuccess.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.getMeetingAttrsFail(err, callbackId);
            }
        });
    }

    @Override
    public void resetMeetingAttrsRslt(final CRVIDEOSDK_ERR_DEF err, final String callbackId) {
        // Like the other result methods for meeting attributes below, this one reports only a
        // CRVIDEOSDK_ERR_DEF and the callbackId; the changed data is not included.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.resetMeetingAttrsRslt(err, callbackId);
            }
        });
    }

    @Override
    public void addOrUpdateMeetingAttrsRslt(final CRVIDEOSDK_ERR_DEF err, final String callbackId) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.addOrUpdateMeetingAttrsRslt(err, callbackId);
            }
        });
    }

    @Override
    public void delMeetingAttrsRslt(final CRVIDEOSDK_ERR_DEF err, final String callbackId) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.delMeetingAttrsRslt(err, callbackId);
            }
        });
    }

    @Override
    public void clearMeetingAttrsRslt(final CRVIDEOSDK_ERR_DEF err, final String callbackId) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.clearMeetingAttrsRslt(err, callbackId);
            }
        });
    }

    @Override
    public void getUserAttrsSuccess(final HashMap<String, HashMap<String, MeetingAttr>> attrs, final String callbackId) {
        // The nested map, keyed first by one string and then by attribute key, is shared by
        // reference with every listener.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.getUserAttrsSuccess(attrs, callbackId);
            }
        });
    }

    @Override
    public void getUserAttrsFail(final CRVIDEOSDK_ERR_DEF err, final String callbackId) {
        // Failure counterpart of getUserAttrsSuccess.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.getUserAttrsFail(err, callbackId);
            }
        });
    }

    @Override
    public void setUserAttrsRslt(final CRVIDEOSDK_ERR_DEF err, final String callbackId) {
        // The result methods for user attributes that follow share one shape: an error code plus
        // the callbackId, relayed unchanged.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.setUserAttrsRslt(err, callbackId);
            }
        });
    }

    @Override
    public void addOrUpdateUserAttrsRslt(final CRVIDEOSDK_ERR_DEF err, final String callbackId) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.addOrUpdateUserAttrsRslt(err, callbackId);
            }
        });
    }

    @Override
    public void delUserAttrsRslt(final CRVIDEOSDK_ERR_DEF err, final String callbackId) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.delUserAttrsRslt(err, callbackId);
            }
        });
    }

    @Override
    public void clearAllUserAttrsRslt(final CRVIDEOSDK_ERR_DEF err, final String callbackId) {
        // clearAllUserAttrsRslt and clearUserAttrsRslt below are separate methods on
        // RTCMeetingCallback and arrive through separate listener calls.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.clearAllUserAttrsRslt(err, callbackId);
            }
        });
    }

    @Override
    public void clearUserAttrsRslt(final CRVIDEOSDK_ERR_DEF err, final String callbackId) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.clearUserAttrsRslt(err, callbackId);
            }
        });
    }

    @Override
    public void notifyMeetingAttrsChanged(final HashMap<String, MeetingAttr> addedAttrs, final HashMap<String, MeetingAttr> updatedAttrs, final List<String> deletedAttrs) {
        // The three-collection overload of notifyMeetingAttrsChanged. Each collection goes by
        // reference to every listener, and empty collections are forwarded as they are.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.notifyMeetingAttrsChanged(addedAttrs, updatedAttrs, deletedAttrs);
            }
        });
    }

    @Override
    public void notifyUserAttrsChanged(final String userId, final HashMap<String, MeetingAttr> addedAttrs, final HashMap<String, MeetingAttr> updatedAttrs, final List<String> deletedAttrs) {
        // The per-user counterpart of the three-collection meeting attribute change. userId names
        // whose attributes changed.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.notifyUserAttrsChanged(userId, addedAttrs, updatedAttrs, deletedAttrs);
            }
        });
    }

    @Override
    public void configNotification(final Notification.Builder notification) {
        // Listeners receive the same Notification.Builder object. Whether their edits land before
        // the builder is used depends on when CRCallBackMgr delivers the call relative to the code
        // that raised it.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.configNotification(notification);
            }
        });
    }

    @Override
    public void createCloudMixerFailed(final String mixerId, final CRVIDEOSDK_ERR_DEF err) {
        // Reports a failed cloud mixer creation by id. No retry or cleanup is done here.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.createCloudMixerFailed(mixerId, err);
            }
        });
    }

    @Override
    public void cloudMixerStateChanged(final String operUserId, final String mixerId, final MIXER_STATE state, final String exParam) {
        // Forwards the acting user, the mixer id, the new state and an extra parameter string that
        // is not parsed here.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.cloudMixerStateChanged(operUserId, mixerId, state, exParam);
            }
        });
    }

    @Override
    public void cloudMixerInfoChanged(final String mixerId) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                // Carries only the mixer id. Listeners must fetch the updated mixer details
                // themselves.
                callback.cloudMixerInfoChanged(mixerId);
            }
        });
    }

    @Override
    public void cloudMixerOutputInfoChanged(final String mixerId, final String outputInfoJson) {
        // outputInfoJson stays a raw string here. Parsing, and handling of malformed JSON, is left
        // to each listener.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<RTCMeetingCallback>() {
            @Override
            public void handle(RTCMeetingCallback callback) {
                callback.cloudMixerOutputInfoChanged(mixerId, outputInfoJson);
            }
        });
    }
}
