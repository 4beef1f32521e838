/*
 * Singleton entry point that loads the native RTCSDK_Android library, initializes the native SDK
 * once on the main thread, and then wires up the manager, queue and meeting callbacks. The first
 * getInstance call creates the instance and loads the library. init fills defaults into the
 * caller's SdkInitDat, calls the native init, and records success in a static flag that gates
 * writeLog. uninit must also run on the main thread; it tears down native state and clears the
 * flag so init can run again.
 */
package com.norravo.sdk;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.getkeepsafe.relinker.ReLinker;
import com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF;
import com.norravo.sdk.model.SDK_LOG_LEVEL_DEF;
import com.norravo.sdk.model.SdkInitDat;
import com.norravo.tool.AndroidTool;
import com.norravo.tool.CRGLEnv;
import com.norravo.tool.CROESPreviewerMgr;
import com.norravo.tool.CameraBase;
import com.norravo.tool.MeetingHelper;

import java.io.File;
import java.util.Formatter;
import java.util.Map;

import org.crmedia.crvedemo.NativeWebRtcContextRegistry;

public final class RTCSDK {
    private native int init(SdkInitDat dat);
    private native void uninitN();
    public native String GetRTCSDKVer();
    private native void writeLog(int level, String content);
    public native String serverAddr();
    public native void setServerAddr(String serverAddr);
    public native void setLogOpen(boolean open);
    native void startLogReport();
    /**
     * Set before the load is tried, so the library load is attempted at most once, whether or not
     * it succeeds.
     */
    private static boolean hasLoadSDKLibrary = false;
    /**
     * True only after native init maps to CRVIDEOSDK_NOERR; uninit resets it, and writeLog(level,
     * content) drops messages while it is false.
     */
    private static boolean bInitSDKSuccess = false;
    static private RTCSDK mInstance = null;
    @SuppressWarnings("FieldCanBeLocal")
    private static String TAG = "RTCSDK";
    private NativeWebRtcContextRegistry contextRegistry = null;
    private Map<String, String> sdkParams = null;
    private Context mAppContext = null;
    private String mSdkPath = null;

    public static RTCSDK getInstance(){
        synchronized (TAG) {
            if (mInstance == null) {
                mInstance = new RTCSDK();
            }
            return mInstance;
        }
    }

    /**
     * Whichever getInstance overload runs first decides how the library is loaded; later calls
     * return the same instance and ignore the context.
     */
    public static RTCSDK getInstance(Context context){
            synchronized (TAG) {
                if( mInstance == null){
                    mInstance = new RTCSDK(context);
                }
            }
        return mInstance;
    }

    private RTCSDK(){
        MeetingHelper.getInstance();
        loadSDKLibrary();
    }

    private RTCSDK(Context context){
        MeetingHelper.getInstance();
        loadSDKLibrary(context);
    }

    /**
     * The map is kept by reference and read only during a later init, where any key already in
     * initDat.params wins over it.
     */
    @Deprecated
    public void setSDKParams(Map<String, String> params) {
        sdkParams = params;
    }

    private void loadSDKLibrary(Context context){
        if( hasLoadSDKLibrary )
            return;
        hasLoadSDKLibrary = true;
        try {
            // ReLinker needs a Context, and the no-argument path uses System.loadLibrary instead.
            // A failure is only logged, so the instance is still created.
            ReLinker.loadLibrary( context ,"RTCSDK_Android");
        } catch (Exception | UnsatisfiedLinkError e) {
            Log.e(TAG, "initSDK loadLibrary fail!");
        }
    }

    private void loadSDKLibrary(){
        if( hasLoadSDKLibrary )
            return;
        hasLoadSDKLibrary = true;
        try {
            System.loadLibrary("RTCSDK_Android");
        } catch (Exception | UnsatisfiedLinkError e) {
            Log.e(TAG, "initSDK loadLibrary fail!");
        }
    }

    protected Context getAppContext(){
        return mAppContext;
    }
    // sdkDatSavePath 为SDK数据存储目录，为空时使用默认目录
    public CRVIDEOSDK_ERR_DEF init(Context context, SdkInitDat initDat) {
        // Off the main thread this throws rather than returning an error code; uninit applies the
        // same check.
        if( Looper.myLooper() != Looper.getMainLooper() ){
            throw new RuntimeException("sdk init not call in main thread!");
        }
        // 已初始化成功则直接返回
        if( bInitSDKSuccess ) {
            return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
        }
        mAppContext = context.getApplicationContext();
        // This writes back into the caller's SdkInitDat, and the chosen path always ends with a
        // slash.
        if( TextUtils.isEmpty( initDat.sdkDatSavePath ) ){
            initDat.sdkDatSavePath = this.getSDKDataPath( context );
        }
        if (! MeetingHelper.getInstance().init(context, initDat. oemID) ) {
            Log.e(TAG, "initSDK fail!(MeetingHelper)");
            return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_UNKNOWERR;
        }
        CameraBase.initVideoCapture( context, true, false);
        CROESPreviewerMgr.getInstance();

        CRGLEnv.getInstance();
        if (contextRegistry == null) {
            contextRegistry = new NativeWebRtcContextRegistry();
            contextRegistry.register(context);
        }
        // Merge example: with sdkParams {A=1, NoCall=1} and initDat.params {A=2}, A stays 2 and
        // NoCall=1 is added, so the noCall flag below no longer applies. initDat.params must be
        // non-null.
        if (sdkParams != null) {
            for (Map.Entry<String, String> e : sdkParams.entrySet()) {
                String key = e.getKey();
                if (initDat.params.containsKey(key)) {
                    continue;
                }
                initDat.params.put(e.getKey(), e.getValue());
            }
        }
        // 未显式设置的参数按SdkInitDat中的开关补充
        if( ! initDat.params.containsKey("NoCall") ){
            initDat.params.put("NoCall", initDat.noCall ? "1":"0");
        }
        if( ! initDat.params.containsKey("NoQueue") ){
            initDat.params.put("NoQueue", initDat.noQueue ? "1":"0");
        }
        if( ! initDat.params.containsKey("NoMediaDatToSvr") ){
            initDat.params.put("NoMediaDatToSvr", initDat.noMediaDatToSvr ? "1":"0");
        }
        int rslt = init(initDat);
        CRVIDEOSDK_ERR_DEF[] vals = CRVIDEOSDK_ERR_DEF.values();
        // 超出范围的返回值按第二个错误码处理
        CRVIDEOSDK_ERR_DEF err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_UNKNOWERR;
        if( rslt >= 0 && rslt < vals.length ){
            err = vals[rslt];
        }
        bInitSDKSuccess = err == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;

        if( bInitSDKSuccess ) {
            writeLog(SDK_LOG_LEVEL_DEF.SDKLEVEL_DEBUG,"initSDK supportOpenGLES20 "+AndroidTool.supportOpenGLES20(context));
            RTCMgr.getInstance().setCallback(MgrCallback.getInstance());
            RTCQueue.getInstance().setCallback(QueueCallback.getInstance());
            RTCMeeting.getInstance().setCallback(MeetingCallback.getInstance());
            RTCMeeting.getInstance().registerCallback(ScreenShareUIView.mMarkCallback);
            RTCMeeting.getInstance().setWBHelper(WBMgrHelper.getInstance());
            // Installed once: a later init finds it already in place.
            if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CRCrashHandler)) CRCrashHandler.initThreadCrashHandler();
        }
        return err;
    }

    private boolean checkAndMakeDir(File file){
        if( !file.exists()){
            file.mkdirs();
        }
        return file.exists();
    }

    private String getSDKDataPath( Context context ){
        // Returns an empty string when no context is available, for example when getSDKDataPath()
        // is called before init has stored mAppContext.
        if( context == null ) {
            Log.w(TAG ,"getSDKPath context is null");
            return "";
        }
        String packageName=context.getPackageName();
        try {
            // Tried in order: an existing, readable and writable RTCSDK folder under the package
            // name on shared external storage, which is never created here; then RTCSDK under the
            // app-specific external files dir, created if missing; then the private app dir below.
            // Exceptions, such as getExternalFilesDir returning null, fall through to the private
            // dir.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + packageName + "/RTCSDK/");
            if (file.exists() && file.canRead() && file.canWrite()) {
                return file.getAbsolutePath() + "/";
            }
            file = context.getExternalFilesDir(null);
            file = new File(file.getAbsolutePath() + "/RTCSDK/");
            if (checkAndMakeDir(file))
                return file.getAbsolutePath() + "/";
        } catch (Exception e) {}

        // 否则使用应用私有目录
        File file = context.getDir("RTCSDK", Context.MODE_PRIVATE);
        checkAndMakeDir( file );
        return file.getAbsolutePath() + "/";
    }

    protected String getSDKDataPath(){
        return getSDKDataPath( mAppContext );
    }

    /**
     * Messages are dropped silently until init succeeds, and the level is passed to native code by
     * its ordinal.
     */
    public void writeLog(SDK_LOG_LEVEL_DEF level, String content ){
        if( !isInitSuccess() )
            return;
        writeLog(level.ordinal(), content );
    }

    public void writeLog(SDK_LOG_LEVEL_DEF level, String tip, Object... args) {
        // Example: (INFO, "fps %d", 30) logs "fps 30". If formatting throws, as with "%d" given a
        // String, the unformatted tip is logged instead.
        try {
            tip = new Formatter().format(tip, args).toString();
        }catch (Exception e){
        }
        writeLog(level, tip);
    }

    /**
     * Uses the no-context getInstance, so if no instance exists yet it is created with
     * System.loadLibrary.
     */
    static void logInfo( String mes ){
        RTCSDK.getInstance().writeLog(SDK_LOG_LEVEL_DEF.SDKLEVEL_INFO, mes );
    }

    public void uninit() {
        if( Looper.myLooper() != Looper.getMainLooper() ){
            throw new RuntimeException("sdk uninit not call in main thread!");
        }
        // Unregisters the mark callback added by init and frees native state, but only after a
        // successful init.
        if( bInitSDKSuccess ) {
            RTCMeeting.getInstance().unregisterCallback(ScreenShareUIView.mMarkCallback);
            uninitN();
        }
        bInitSDKSuccess = false;
        // Runs even if init never succeeded, cancelling any pending watch message and resetting
        // every tracked view's texture.
        SDKUIHelper.getInstance().clearMessage();
    }

    public boolean isInitSuccess(){
        return bInitSDKSuccess;
    }
}
