/*
 * Exposes the native meeting engine to Java through one lazily created instance; most public
 * methods are native, and the rest are thin wrappers around private or package-private natives.
 * Wrappers that read state create an empty model object and let the native call fill it. They
 * return that object, or null when the native call reports false. Bitmaps are converted to
 * ARGB_8888 before they reach native code, and Views are rendered into a downscaled bitmap on
 * mMeetingHandler so the caller returns at once. Effect starts copy their model assets into the
 * cache before the native start.
 */
package com.norravo.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.norravo.screencapture.ScreenCaptureService;
import com.norravo.sdk.model.ASTATUS;
import com.norravo.sdk.model.ASUBSCRIB_LISTTYPE;
import com.norravo.sdk.model.ASUBSCRIB_MODE;
import com.norravo.sdk.model.AudioCfg;
import com.norravo.sdk.model.AudioFrame;
import com.norravo.sdk.model.BoardInfo;
import com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF;
import com.norravo.sdk.model.MIXER_STATE;
import com.norravo.sdk.model.MediaInfo;
import com.norravo.sdk.model.MemberInfo;
import com.norravo.sdk.model.MixerCfg;
import com.norravo.sdk.model.MixerCotent;
import com.norravo.sdk.model.MixerOutPutCfg;
import com.norravo.sdk.model.PageMode;
import com.norravo.sdk.model.RawFrame;
import com.norravo.sdk.model.ScreenMarkData;
import com.norravo.sdk.model.ScreenShareCfg;
import com.norravo.sdk.model.Size;
import com.norravo.sdk.model.UsrVideoId;
import com.norravo.sdk.model.UsrVideoInfo;
import com.norravo.sdk.model.VIDEO_FORMAT;
import com.norravo.sdk.model.VSTATUS;
import com.norravo.sdk.model.VideoAttributes;
import com.norravo.sdk.model.VideoCfg;
import com.norravo.sdk.model.VideoEffects;
import com.norravo.sdk.model.VideoFrame;
import com.norravo.sdk.model.VideoStreamInfo;
import com.norravo.tool.AndroidTool;
import com.norravo.tool.ThreadHandler;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Final with a private constructor, so getInstance is the only way to obtain the object; only the
 * singleton reference and its lock are static, all other state belongs to that one instance.
 */
public final class RTCMeeting {
    /**
     * Created on the first getInstance call and never reassigned afterwards in this class.
     */
    private static RTCMeeting mInstance;
    /**
     * Also serves as the monitor that getInstance synchronizes on, so concurrent first calls still
     * create only one instance.
     */
    private static String TAG = "RTCMeeting";
    /**
     * Work that renders Views or uploads bitmaps is posted here, so those calls return before the
     * native upload happens; the setPicResource(View, Size) variant therefore reports success once
     * posted, not once done.
     */
    private Handler mMeetingHandler = ThreadHandler.createHandler("VideoMeeting");

    /**
     * Used only to clear mUpdatingCustomizeScreen after background work, so the flag is reset from
     * the main looper.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set once the virtual-background copy loop completes without throwing; later calls then skip
     * copying, even if the cached files have since been removed.
     */
    private boolean mHasVirtualBackgroundStarted = false;
    /**
     * Same rule for the beauty assets, tracked separately so starting one effect does not mark the
     * other effect's assets as copied.
     */
    private boolean mHasBeautyStarted = false;
    /**
     * Shared by both setCustomizeScreenImg overloads: while true, new calls return without doing
     * anything, so they are dropped rather than queued. It is set on the calling thread before
     * posting and cleared through mMainHandler after the posted work ends, so one slow upload
     * blocks further updates until it finishes.
     */
    private boolean mUpdatingCustomizeScreen = false;

    /**
     * Checks mInstance inside the lock on TAG, so every call takes the lock but no caller can
     * obtain a second instance.
     */
    public static RTCMeeting getInstance() {
        synchronized (TAG) {
            if (null == mInstance) {
                mInstance = new RTCMeeting();

            }
            return mInstance;
        }
    }

    private RTCMeeting() {
    }

    public void registerCallback(RTCMeetingCallback callback) {
        MeetingCallback.getInstance().registerCallback(callback);
    }

    public void unregisterCallback(RTCMeetingCallback callback) {
        MeetingCallback.getInstance().unregisterCallback(callback);
    }

    /**
     * Must run on the main looper; on any other thread it logs a warning and returns without
     * leaving the meeting, so nothing is torn down. On the main thread the whiteboard view and the
     * SDK UI are cleared first, and only then does the native exit run.
     */
    public void exitMeeting() {
        if(Looper.myLooper()!=Looper.getMainLooper())
        {
            CRLog.w("exitMeeting, Please call in the main thread!");
            return;
        }
        WBMgrHelper.getInstance().clearBoardView();
        SDKUIHelper.getInstance().exitMeeting();
        exitMeetingN();

    }

    /**
     * The native call fills a fresh list on each call; the result is empty, never null, when
     * nothing is added.
     */
    public ArrayList<MemberInfo> getAllMembers() {
        ArrayList<MemberInfo> members = new ArrayList<>();
        getAllMembers(members);
        return members;
    }

    /**
     * Returns null when the native lookup returns false, so callers must null-check before reading
     * fields.
     */
    public MemberInfo getMemberInfo(String userId) {
        MemberInfo info = new MemberInfo();
        if (getMemberInfo(userId, info)) {
            return info;
        }
        return null;
    }

    /**
     * The native filler returns nothing, so this never returns null; any field the native side
     * leaves untouched keeps its AudioCfg default.
     */
    public AudioCfg getAudioCfg() {
        AudioCfg cfg = new AudioCfg();
        getAudioCfg(cfg);
        return cfg;
    }
    public ASTATUS getAudioStatus(String userId) {
        // The native side reports a raw int, which is used below as an index into
        // ASTATUS.values().
        int status = getAudioStatusInt(userId);
        ASTATUS[] list = ASTATUS.values();
        // Codes of 0 or less, or past the last constant, fall back to the first constant. With
        // three constants, a code of 3 or -1 both give ACLOSE.
        if (status > 0 && status < list.length) {
            return list[status];
        }
        return ASTATUS.ACLOSE;
    }

    /**
     * Same mapping as getAudioStatus, as an index into VSTATUS.values(). Because the test is
     * status > 0, a code of 0 returns VCLOSE directly instead of reading index 0; a code of 2
     * returns the constant at index 2 when VSTATUS has at least three constants.
     */
    public VSTATUS getVideoStatus(String userId) {
        int status = getVideoStatusInt(userId);
        VSTATUS[] list = VSTATUS.values();
        if (status > 0 && status < list.length) {
            return list[status];
        }
        return VSTATUS.VCLOSE;
    }

    /**
     * Delegates with a 0x0 Size, so only the format is chosen by the caller.
     */
    public VideoFrame getVideoImg(UsrVideoId usrVideoId, VIDEO_FORMAT fmt) {
        return getVideoImg(usrVideoId, new Size(0, 0), fmt);
    }
    /**
     * Uses VFMT_YUV420P when only a size is given.
     */
    public VideoFrame getVideoImg(UsrVideoId usrVideoId, Size size) {
        return getVideoImg(usrVideoId, size, VIDEO_FORMAT.VFMT_YUV420P);
    }
    /**
     * Width, height and format are preset in the frame handed to the native call, which then fills
     * it; returns null when the native call returns false.
     */
    public VideoFrame getVideoImg(UsrVideoId usrVideoId, Size size, VIDEO_FORMAT fmt) {
        VideoFrame frame = new VideoFrame();
        frame.frameWidth = size.width;
        frame.frameHeight = size.height;
        frame.fmt = fmt;
        if (getVideoImg(usrVideoId, frame)) {
            return frame;
        }
        return null;
    }
    /**
     * Unlike the overloads above, no width, height or format is preset, so the native call
     * receives a VideoFrame with its defaults.
     */
    public VideoFrame getVideoImg(UsrVideoId usrVideoId) {
        VideoFrame frame = new VideoFrame();
        if (getVideoImg(usrVideoId, frame)) {
            return frame;
        }
        return null;
    }

    /**
     * Package-private counterpart backed by the private native getVideoPrivImg, with a default
     * VideoFrame; null on false.
     */
    VideoFrame getVideoPrivImg(UsrVideoId usrVideoId) {
        VideoFrame frame = new VideoFrame();
        if (getVideoPrivImg(usrVideoId, frame)) {
            return frame;
        }
        return null;
    }

    /**
     * Fresh list filled by the native call; empty when nothing is added.
     */
    public ArrayList<UsrVideoId> getWatchableVideos() {
        ArrayList<UsrVideoId> videos = new ArrayList<>();
        getWatchableVideos(videos);
        return videos;
    }
    /**
     * Passes the enum's value() int to the private native overload; the returned short is the
     * devID type that inputCustomVideoDat, setLocVideoAttributes and destroyCustomVideoDev take.
     */
    public short createCustomVideoDev(String name, VIDEO_FORMAT fmt, int width, int height, String usrDat) {
        return createCustomVideoDev(name, fmt.value(), width, height, usrDat);
    }

    /**
     * A null frame skips conversion and reaches the native call as null. A non-ARGB_8888 bitmap,
     * for example RGB_565, is copied to ARGB_8888; the copy is sent and then recycled, and the
     * caller's bitmap is left as it was. An ARGB_8888 bitmap is sent directly and not recycled.
     * Exceptions are printed and swallowed, so the caller gets no error.
     */
    public void setVideoDressFrame(Bitmap frame) {
        try {
            boolean needRecycle = false;
            if (frame != null && frame.getConfig() != Bitmap.Config.ARGB_8888) {
                needRecycle = true;
                frame = frame.copy(Bitmap.Config.ARGB_8888, true);
            }
            setVideoDressFrame1(frame);
            if (needRecycle) {
                frame.recycle();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public CRVIDEOSDK_ERR_DEF startVirtualBackground(String usrDat) {
        Context context = RTCSDK.getInstance().getAppContext();
        // The directory is checked and created on every call, even after the assets were copied,
        // so the native start always finds the folder.
        String modeldir = AndroidTool.getAppCachePath(context) + "plugins/CRVirtualBackground/Res";
        AndroidTool.checkAndMakeDir(new File(modeldir));

        String assets[] = {
                "portrait_pp_humansegv2_mobile_192x192.nb"
        };
        // Model files are copied out of the assets only once per process
        if (!mHasVirtualBackgroundStarted) {
            for (String str : assets) {
                AndroidTool.copyAsset(context, modeldir + "/" + str, str);
            }
            mHasVirtualBackgroundStarted = true;
        }
        // The flag was already set above, so a failed native start still leaves it true and a
        // retry does not copy again; the native result code is returned unchanged.
        return startVirtualBackgroundNative(usrDat);
    }
    /**
     * Same flow as startVirtualBackground, with its own directory under plugins/CRBeauty/Res and
     * eight assets: one model file and seven PNG images.
     */
    public CRVIDEOSDK_ERR_DEF startBeauty(String usrDat) {
        Context context = RTCSDK.getInstance().getAppContext();
        String modeldir = AndroidTool.getAppCachePath(context) + "plugins/CRBeauty/Res";
        AndroidTool.checkAndMakeDir(new File(modeldir));

        String assets[] = {
                "face_mobile[1.0.0].vnnmodel",
                "blusher.png",
                "lookup_custom.png",
                "lookup_gray.png",
                "lookup_light.png",
                "lookup_origin.png",
                "lookup_skin.png",
                "mouth.png",
        };
        if (!mHasBeautyStarted) {
            for (String str : assets) {
                AndroidTool.copyAsset(context, modeldir + "/" + str, str);
            }
            mHasBeautyStarted = true;
        }
        // As with the virtual background, a failing native start here leaves mHasBeautyStarted
        // true.
        return startBeautyNative(usrDat);
    }
    /**
     * Never null; fields the native filler does not set keep their ScreenShareCfg defaults.
     */
    public ScreenShareCfg getScreenShareCfg() {
        ScreenShareCfg cfg = new ScreenShareCfg();
        getScreenShareCfg(cfg);
        return cfg;
    }

    /**
     * The callback goes into a static field of ScreenCaptureService before capture is started, so
     * it is in place when the native start runs. A later call replaces it, so only one callback is
     * held for all callers.
     */
    public void startScreenShare(ScreenCaptureService.ScreenCallback cb) {
        ScreenCaptureService.mCallback = cb;
        startScreenShare();
    }
    
    /**
     * Null when the native decode fill returns false.
     */
    public RawFrame getShareScreenDecodeImg() {
        RawFrame frame = new RawFrame();
        if (getShareScreenDecodeImg(frame)) {
            return frame;
        }
        return null;
    }

    /**
     * The early returns come before the flag is set, so a null or unmeasured view (width or height
     * 0) leaves the flag false. The view's size and the engine's maximum screen size are read on
     * the calling thread, while the drawing itself happens on mMeetingHandler.
     */
    public void setCustomizeScreenImg(final View v) {
        if (mUpdatingCustomizeScreen) {
            return;
        }
        if (v == null) {
            return;
        }
        final int viewWidth = v.getWidth();
        final int viewHeight = v.getHeight();
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        mUpdatingCustomizeScreen = true;

        // Read here on the calling thread and captured by the runnable, which checks and clamps
        // it.
        Size size = getSupportMaxScreenSize();
        mMeetingHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Size maxSize = size;
                    // A missing, non-positive or too-large size is replaced as a whole by
                    // 1280x1280, so a reported 1920x1080 becomes 1280x1280, not 1280x1080.
                    if (null == maxSize || maxSize.width <= 0 || maxSize.height <= 0 || maxSize.width > 1280 || maxSize.height > 1280) {
                        maxSize = new Size(1280, 1280);
                    }

                    // Shrink the view to fit within maxSize, never enlarge it
                    float scalew = ((float) maxSize.width / viewWidth);
                    float scaleh = ((float) maxSize.height / viewHeight);
                    float scale = 1.0f;
                    // Example: a 1920x1080 view with a 1280x1280 limit gives scalew 0.667 and
                    // scaleh 1.185, so the smaller 0.667 is used and the bitmap is 1280x720. An
                    // 800x600 view gives both ratios above 1, so scale stays 1 and the bitmap is
                    // 800x600.
                    if (scalew < 1.0f || scaleh < 1.0f) {
                        scale = scalew > scaleh ? scaleh : scalew;
                    }
                    // The int casts truncate, so 1000 px at a scale of one third gives 333.
                    Size outsize = new Size((int) (viewWidth * scale), (int) (viewHeight * scale));

                    Bitmap bitmap = Bitmap.createBitmap(outsize.width, outsize.height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.scale(scale, scale);
                    // The canvas is scaled first and then shifted by the negative scroll offsets,
                    // so the scrolled-to content of the view lands at the bitmap's top-left corner
                    // at the reduced size.
                    canvas.translate(-v.getScrollX(), -v.getScrollY());
                    v.draw(canvas);
                    setCustomizeScreenBitmap(bitmap);
                    bitmap.recycle();
                } catch (Exception ex) {
                    CRLog.w("setCustomizeScreenImg ex:" + ex.getMessage());
                }
                // Posted after the try/catch, so the flag is cleared whether the upload succeeded
                // or threw.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mUpdatingCustomizeScreen = false;
                    }
                });
            }
        });
    }

    /**
     * Takes ownership of the bitmap: it is recycled on mMeetingHandler after the upload, so the
     * caller must not draw or reuse it afterwards. Unlike the View overload, the null check comes
     * before the busy check.
     */
    public void setCustomizeScreenImg(final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (mUpdatingCustomizeScreen) {
            return;
        }
        mUpdatingCustomizeScreen = true;
        mMeetingHandler.post(() -> {
            try {
                // A non-ARGB_8888 bitmap is sent as an ARGB_8888 copy, and both the copy and the
                // original are then recycled.
                if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                    Bitmap pic = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    setCustomizeScreenBitmap(pic);
                    pic.recycle();
                } else {
                    setCustomizeScreenBitmap(bitmap);
                }
                bitmap.recycle();
            } catch (Exception ex) {
                CRLog.w("setCustomizeScreenImg ex:" + ex.getMessage());
            }
            mMainHandler.post(() -> mUpdatingCustomizeScreen = false);

        });
    }

    /**
     * BitmapFactory.decodeFile returns null when the file cannot be decoded, and the Bitmap
     * overload turns that null into false.
     */
    public boolean setPicResource(String resID, String filename) {
        Bitmap bitmap = BitmapFactory.decodeFile(filename);
        return setPicResource(resID, bitmap);
    }
    /**
     * Returns false for null input or when the conversion or the native call throws; otherwise it
     * returns the native result. The caller's bitmap is not recycled here, unlike in
     * setCustomizeScreenImg(Bitmap).
     */
    public boolean setPicResource(String resID, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        try {
            if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            return setPicResourceBitmap(resID, bitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Passes a null size, which the three-argument form replaces with 1280x1280.
     */
    public boolean setPicResource(String resID, View v) {
        if (v == null) {
            return false;
        }
        if (v.getWidth() <= 0 || v.getHeight() <= 0) {
            return false;
        }
        return setPicResource(resID, v, null);
    }

    /**
     * Returns true as soon as the work is posted, so the native result is not reported. Not
     * guarded by mUpdatingCustomizeScreen, so each call queues its own render.
     */
    public boolean setPicResource(final  String resID, final View v, final Size size) {
        if (v == null) {
            return false;
        }
        if (v.getWidth() <= 0 || v.getHeight() <= 0) {
            return false;
        }
        mMeetingHandler.post(() -> {
            Size maxSize = size;
            try {
                // The size is read again on mMeetingHandler because the view may have been laid
                // out again since posting; a 0 size here silently drops the request.
                int viewWidth = v.getWidth();
                int viewHeight = v.getHeight();
                if (viewWidth <= 0 || viewHeight <= 0) {
                    return;
                }

                if (null == maxSize || maxSize.width <= 0 || maxSize.height <= 0 || maxSize.width > 1280 || maxSize.height > 1280) {
                    maxSize = new Size(1280, 1280);
                }

                float scalew = ((float) maxSize.width / viewWidth);
                float scaleh = ((float) maxSize.height / viewHeight);
                float scale = 1.0f;
                if (scalew < 1.0f || scaleh < 1.0f) {
                    scale = scalew > scaleh ? scaleh : scalew;
                }
                Size outsize = new Size((int) (viewWidth * scale), (int) (viewHeight * scale));

                Bitmap bitmap = Bitmap.createBitmap(outsize.width, outsize.height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.scale(scale, scale);
                canvas.translate(-v.getScrollX(), -v.getScrollY());
                v.draw(canvas);
                // The rendered bitmap is already ARGB_8888, so the Bitmap overload sends it
                // without copying; its boolean result is discarded.
                setPicResource(resID, bitmap);
                bitmap.recycle();
            } catch (Exception ex) {
                CRLog.w("setPicResource resID:" + resID + " ex:" + ex.getMessage());
            }
        });
        return true;
    }

    /**
     * Whiteboard queries are answered by WBMgrHelper rather than by a native call in this class.
     */
    public ArrayList<BoardInfo> getAllBoard() {
        return WBMgrHelper.getInstance().getAllBoard();
    }
    public BoardInfo getBoardInfo(String boardID) {
        return WBMgrHelper.getInstance().getBoardInfo(boardID);
    }
    /**
     * Filled through the private native getMediaCfg; never null.
     */
    public VideoCfg getMediaCfg() {
        VideoCfg cfg = new VideoCfg();
        getMediaCfg(cfg);
        return cfg;
    }

    /**
     * Plays with needvocal set to false.
     */
    public void startPlayMedia(String filePath, boolean autoloop) {
        startPlayMedia(filePath, autoloop, false);
    }
    /**
     * Fresh list filled by the native call; empty when nothing is added.
     */
    public ArrayList<String> getAllFilesInMediaPath() {
        ArrayList<String> files = new ArrayList<>();
        getAllFilesInMediaPath(files);
        return files;
    }

    /**
     * Null when the native call returns false.
     */
    public MediaInfo getMediaInfo() {
        MediaInfo info = new MediaInfo();
        if (getMediaInfo(info)) {
            return info;
        }
        return null;
    }

    /**
     * Null when the native call returns false; the payload string is passed through unchanged.
     */
    public RawFrame getMediaImg(String payload) {
        RawFrame frame = new RawFrame();
        if (getMediaImg(payload, frame)) {
            return frame;
        }
        return null;
    }

    /**
     * Serializes the keys with org.json's JSONArray, whereas the other attribute wrappers use
     * CRJsonHelper. The call returns nothing, and callbackId is handed to the native call
     * alongside the JSON.
     */
    public void getMeetingAttrs(List<String> keyList, String callbackId) {
        getMeetingAttrs(new JSONArray(keyList).toString(), callbackId);
    }

    /**
     * Both maps become separate JSON strings before the native call, so string values and object
     * values travel as different arguments.
     */
    public void setMeetingAttrs(HashMap<String, String> strMap, HashMap<String, Object> objMap, String callbackId) {
        String strJson = CRJsonHelper.stringMapToJsonStr(strMap);
        String objJson = CRJsonHelper.objectMapToJsonStr(objMap);
        setMeetingAttrs(strJson, objJson, callbackId);
    }

    /**
     * Same conversion as setMeetingAttrs, forwarded to the add-or-update native.
     */
    public void addOrUpdateMeetingAttrs(HashMap<String, String> strMap, HashMap<String, Object> objMap, String callbackId) {
        String strJson = CRJsonHelper.stringMapToJsonStr(strMap);
        String objJson = CRJsonHelper.objectMapToJsonStr(objMap);
        addOrUpdateMeetingAttrs(strJson, objJson, callbackId);
    }

    /**
     * Keys go through stringListToJsonStr and the extra object map through objectMapToJsonStr.
     */
    public void delMeetingAttrs(List<String> delKeyList, HashMap<String, Object> objMap, String callbackId) {
        String keyJson = CRJsonHelper.stringListToJsonStr(delKeyList);
        String objJson = CRJsonHelper.objectMapToJsonStr(objMap);
        delMeetingAttrs(keyJson, objJson, callbackId);
    }

    public void clearMeetingAttrs(HashMap<String, Object> objMap, String callbackId) {
        String objJson = CRJsonHelper.objectMapToJsonStr(objMap);
        clearMeetingAttrs(objJson, callbackId);
    }

    /**
     * A null or empty user or key list is sent as an empty string instead of being passed to
     * CRJsonHelper. For example, a non-empty userList with a null keyList gives the native call
     * the users' JSON and an empty key string.
     */
    public void getUserAttrs(List<String> userList, List<String> keyList, String callbackId) {
        String userJson = userList != null && userList.size() > 0 ? CRJsonHelper.stringListToJsonStr(userList) : "";
        String keyJson = keyList != null && keyList.size() > 0 ? CRJsonHelper.stringListToJsonStr(keyList) : "";
        getUserAttrs(userJson, keyJson, callbackId);
    }

    /**
     * The user-attribute wrappers convert maps the same way as the meeting ones and forward userID
     * unchanged; unlike getUserAttrs, null or empty inputs go to CRJsonHelper as they are.
     */
    public void setUserAttrs(String userID, HashMap<String, String> strMap, HashMap<String, Object> objMap, String callbackId) {
        setUserAttrs(userID, CRJsonHelper.stringMapToJsonStr(strMap), CRJsonHelper.objectMapToJsonStr(objMap), callbackId);
    }

    public void addOrUpdateUserAttrs(String userID, HashMap<String, String> strMap, HashMap<String, Object> objMap, String callbackId) {
        addOrUpdateUserAttrs(userID, CRJsonHelper.stringMapToJsonStr(strMap), CRJsonHelper.objectMapToJsonStr(objMap), callbackId);
    }

    public void delUserAttrs(String userID, List<String> delKeyList, HashMap<String, Object> objMap, String callbackId) {
        delUserAttrs(userID, CRJsonHelper.stringListToJsonStr(delKeyList), CRJsonHelper.objectMapToJsonStr(objMap), callbackId);
    }

    public void clearAllUserAttrs(HashMap<String, Object> objMap, String callbackId) {
        clearAllUserAttrs(CRJsonHelper.objectMapToJsonStr(objMap), callbackId);
    }

    public void clearUserAttrs(String userID, HashMap<String, Object> objMap, String callbackId) {
        clearUserAttrs(userID, CRJsonHelper.objectMapToJsonStr(objMap), callbackId);
    }

    /**
     * Everything from here down is implemented in native code; the private and package-private
     * natives back the Java wrappers above.
     */
    public native void enterMeeting(int roomId, String usrId);
    private native void exitMeetingN();
    public native String getMyUserID();
    public native void setNickName(String usrID, String nickname);
    public native String getNickName(String usrID);
    public native boolean isUserInMeeting(String userID);
    /**
     * Out-parameter natives: they fill the object passed in, and the public wrappers supply that
     * object.
     */
    private native void getAllMembers(ArrayList<MemberInfo> list);
    private native boolean getMemberInfo(String userID, MemberInfo info);
    public native void kickout(String usrID);
    public native void closeMic(String usrID);
    public native void openMic(String usrID);

    public native int getMicEnergy(String usrID);
    public native boolean setMicVolumeScaling(float scaling);
    public native void getAudioDeviceName(ArrayList<String> devNames, ArrayList<String> devIds);
    private native void getAudioCfg(AudioCfg audioCfg);

    public native void setAudioCfg(AudioCfg audioCfg);
    /**
     * Return raw int codes that getAudioStatus and getVideoStatus map to enum constants.
     */
    private native int getAudioStatusInt(String usrID);
    private native int getVideoStatusInt(String usrID);

    public native void setSpeakerMute(boolean mute);
    public native boolean getSpeakerMute();
    public native boolean setSpeakerOut(boolean out);
    public native boolean getSpeakerOut();
    public native boolean setSpeakerVolume(int volume);
    public native int getSpeakerVolume();
    public native void setAudioSubscribeListForSeparateMode(ASUBSCRIB_LISTTYPE type, List<String> userList);
    public native void setAudioSubscribeMode(ASUBSCRIB_MODE mode);
    public native boolean isEchoTesting();
    public native CRVIDEOSDK_ERR_DEF startEchoTest();
    public native void stopEchoTest();
    public native boolean startGetAudioPCM(int aSide, int getType, String jsonParam);
    public native void stopGetAudioPCM(int aSide);
    public native void setVoiceChange(String usrID, int type);
    public native int getVoiceChangeType(String usrID);
    public native void setEnableMutiVideo(String usrID, boolean enable);
    public native boolean getEnableMutiVideo(String usrID);

    public native short getDefaultVideo(String usrID);
    public native void setDefaultVideo(String usrID, short devID);
    public native void setMutiVideos(ArrayList<Integer> videos);
    public native ArrayList<Integer> getMutiVideos(String usrID);

    public native void getMeetingAllAttrs(String callbackId);
    public native void setAudioDelayOffset(int ms);
    public native int getAudioDelayOffset();

    public native boolean hasStartDress();

    public native void closeVideo(String usrID);
    public native void openVideo(String usrID);

    public native boolean getVideoBlur();
    public native void setVideoBlur(boolean enable);

    public native void setVideoEffects(VideoEffects videoEffects);
    public native VideoEffects getVideoEffects();
    public native void setLocalVideoParam(short devID, String param, String val);
    public native String getLocalVideoParams(short devID);
    public native void inputCustomVideoDat(short devID, byte[] yuv, int ts);
    public native void destroyCustomVideoDev(short devID);
    public native void setLocVideoAttributes(short devID, VideoAttributes attr);
    public native VideoAttributes getLocVideoAttributes(short devID);
    public native int getCurrentSvrTime();
    public native String getBeautyParams();
    public native void stopBeauty();
    public native boolean isBeautyStarted();
    public native CRVIDEOSDK_ERR_DEF updateBeautyParams(String beauty);
    public native String getVirtualBackgroundParams();
    public native void stopVirtualBackground();
    public native void stopScreenShare();
    public native boolean isScreenShareStarted();
    public native boolean isVirtualBackgroundStarted();
    public native CRVIDEOSDK_ERR_DEF updateVirtualBackgroundParams(String virtualbackground);
    public native void sendMeetingCustomMsg(String strjson, String objesonStr);
    public native String getCurrentBoard();
    /**
     * Package-private; the public registerCallback goes through MeetingCallback rather than this
     * method.
     */
    native void setCallback(RTCMeetingCallback cb);

    /**
     * Read by setCustomizeScreenImg(View) on the calling thread; there a null result or any side
     * above 1280 falls back to 1280x1280.
     */
    public native Size getSupportMaxScreenSize();
    public native void setSpecialDeviceCode(int code);
    public native Bitmap getVideoBitmap(UsrVideoId videoId);
    public native boolean isCustomizeCatchScreen();
    public native void setCustomizeCatchScreen(boolean customize);
    /**
     * Called only from tasks on mMeetingHandler, and always with an ARGB_8888 bitmap.
     */
    private native void setCustomizeScreenBitmap(Bitmap bitmap);
    public native ArrayList<UsrVideoInfo> getAllVideoInfo(String usrID);
    public native void watchVideos(ArrayList<UsrVideoId> videos);
    public native VideoCfg getVideoCfg();
    public native void setVideoCfg(VideoCfg videoCfg);
    public native VideoStreamInfo getVideoStreamInfo(UsrVideoId videoId);

    public native String createCloudMixer(String cloudMixCfg);
    public native void destroyCloudMixer(String cloudMixID);
    public native String getAllCloudMixerInfo();
    public native String getCloudMixerInfo(String cloudMixID);
    public native CRVIDEOSDK_ERR_DEF createLocMixer(String mixID, MixerCfg cfg, ArrayList<MixerCotent> mixerCotents);
    public native void destroyLocMixer(String mixID);
    public native MIXER_STATE getLocMixerState(String mixID);
    public native CRVIDEOSDK_ERR_DEF updateLocMixerContent(String mixID, ArrayList<MixerCotent> mixerCotents);
    public native CRVIDEOSDK_ERR_DEF updateCloudMixerContent(String mixID, String cloudMixID);
    public native CRVIDEOSDK_ERR_DEF addLocMixerOutput(String mixID, ArrayList<MixerOutPutCfg> output);
    public native void rmLocMixerOutput(String mixID, ArrayList<String> outputIDs);

    public native void pausePlayMedia(boolean pause);
    public native void stopPlayMedia();
    private native void getAllFilesInMediaPath(ArrayList<String> files);
    private native boolean getMediaInfo(MediaInfo info);
    /**
     * Package-private; getMediaImg(String) wraps it and maps false to null.
     */
    native boolean getMediaImg(String payload, RawFrame frame);
    public native void setMediaPlayPos(int msg);
    public native int getMediaVolume();
    public native void setMediaVolume(int volume);

    /**
     * Also reached through startScreenShare(ScreenCallback), which stores the callback first.
     */
    public native void startScreenShare();
    public native void startScreenMark();
    public native void stopScreenMark();
    private native void getScreenShareCfg(ScreenShareCfg cfg);
    public native void setScreenShareCfg(ScreenShareCfg cfg);

    public native void closeBoard(String boardId);
    public native void updateBoardExInfo(String boardId, String exInfo);
    public native void clearAllMarks();
    public native boolean isEnableOtherMark();
    public native void enableOtherMark(boolean enable);
    public native void sendMarkData(ScreenMarkData markData);
    public native void delMarkData(List<String> markIds);
    public native String getScreenSharer();
    /**
     * Package-private; getShareScreenDecodeImg() wraps it and maps false to null.
     */
    native boolean getShareScreenDecodeImg(RawFrame frame);
    public native boolean isMarkedState();

    /**
     * Registers an observer whose four callbacks can be overridden one by one.
     */
    public native void setAudioFrameObserver(AudioFrameObserver observer);
    /**
     * Every method has an empty body, so a subclass overrides only the frames it wants and ignores
     * the rest.
     */
    public static class AudioFrameObserver {

        /**
         * 对混流后的数据进行采集并返回，包括扬声器数据和麦克风数据。
         */
        public void onMixedAudioFrame(AudioFrame frame) {

        }
        /**
         * 录制是对麦克风的数据进行采集并返回。
         */
        public void onRecordAudioFrame(AudioFrame frame) {

        }
        /**
         * 播放端是对扬声器的数据进行采集并返回。
         */
        public void onPlaybackAudioFrame(AudioFrame frame) {

        }
        /**
         * 对混流前的扬声器数据进行采集并返回(每一路流返回一次)。
         */
        public void onPlaybackAudioFrameBeforeMixing(String userID, AudioFrame frame) {

        }
    }

    public native ByteBuffer pullCustomAudioDat();
    public native CRVIDEOSDK_ERR_DEF pushCustomAudioDat(ByteBuffer data);
    public native CRVIDEOSDK_ERR_DEF setCustomAudioCapture(boolean enable, String params);
    public native CRVIDEOSDK_ERR_DEF setCustomAudioPlayback(boolean enable, String params);

    public native void giveCtrlRight(String usrID);
    public native void releaseCtrlRight(String usrID);

    /**
     * Protected whiteboard natives that are not part of the public surface; setWBHelper hands a
     * WBMgrHelper to native code.
     */
    protected native void setWBHelper(WBMgrHelper helper);
    protected native void setWBScale(String boardID, int scale);
    protected native void setWBCurrentPos(String boardID, float posx, float posy);
    protected native void modifyShapeAttr(String boardID, int shapeID, String key, String val);
    protected native void delShape(String boardID, HashMap<Integer, ArrayList<String>> tagShapes);
    protected native void appendShapeDat(String boardID, int shapeID, String key, byte[] payload);
    protected native void addShape(String boardID, int shapeType, WBShapeData shapeData);
    protected native void moveShape(String boardID, int shapeID, ArrayList<WBShapePos> pos);

    private native void getMediaCfg(VideoCfg videoCfg);
    public native boolean setMediaCfg(VideoCfg videoCfg);
    public native void startPlayMedia(String filePath, boolean autoloop, boolean needvocal);
    public native void setCurrentBoard(String boardId);

    public native void createWhiteBoard(int maxPeople, int maxObjects, int maxPageNum, final PageMode pageMode, String exInfo);

    /**
     * JSON-string forms behind the public attribute wrappers, which build these strings from lists
     * and maps.
     */
    private native void getMeetingAttrs(String keyListJon, String callbackId);
    private native void setMeetingAttrs(String strJson, String objJson, String callbackId);
    private native void addOrUpdateMeetingAttrs(String strJson, String objJson, String callbackId);
    private native void delMeetingAttrs(String delKeyListJson, String objJson, String callbackId);
    private native void clearMeetingAttrs(String objJson, String callbackId);
    private native void getUserAttrs(String userListJson, String keyListJson, String callbackId);
    private native void setUserAttrs(String userID, String strJson, String objJson, String callbackId);
    private native void addOrUpdateUserAttrs(String userID, String strJson, String objJson, String callbackId);
    private native void delUserAttrs(String userID, String delKeyListJson, String objJson, String callbackId);
    private native void clearAllUserAttrs(String objJson, String callbackId);
    private native void clearUserAttrs(String userID, String objJson, String callbackId);
    public native void setAllAudioClose();
    /**
     * Private natives with public Java fronts: createCustomVideoDev takes the enum as an int, and
     * the bitmap natives receive the ARGB_8888 bitmaps the wrappers prepare.
     */
    private native short createCustomVideoDev(String name, int fmt, int width, int height, String usrDat);
    private native void setVideoDressFrame1(Bitmap frame);
    private native CRVIDEOSDK_ERR_DEF startVirtualBackgroundNative(String usrDat);
    private native CRVIDEOSDK_ERR_DEF startBeautyNative(String beauty);
    private native boolean setPicResourceBitmap(String resID, Bitmap bitmap);
    /**
     * Package-private; the public getVideoImg overloads map a false result to null.
     */
    native boolean getVideoImg(UsrVideoId usrVideoId, VideoFrame frame);
    private native boolean getVideoPrivImg(UsrVideoId usrVideoId, VideoFrame frame);
    private native void getWatchableVideos(ArrayList<UsrVideoId> videos);
}
