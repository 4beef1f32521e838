package com.norravo.engine;

import com.norravo.sdk.RTCSDK;
import com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF;
import com.norravo.sdk.model.SDK_LOG_LEVEL_DEF;
import com.norravo.sdk.model.SdkInitDat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stand-in for the native engine's RTCSDK part (see Engine): start and stop, version, server
 * address and the SDK log.
 */
@Implements(RTCSDK.class)
public class ShadowRTCSDK {
    private static final String[] SWITCHES = {"NoCall", "NoQueue", "NoMediaDatToSvr"};

    /** The error code's position: the data path must be a writable directory (made if missing),
     *  and the on/off params "0" or "1". */
    @Implementation
    protected int init(SdkInitDat dat) {
        Engine e = Engine.get();
        File dir = new File(dat.sdkDatSavePath == null ? "" : dat.sdkDatSavePath);
        dir.mkdirs();
        boolean ok = !dir.getPath().isEmpty() && dir.isDirectory() && dir.canWrite();
        for (String key : SWITCHES) {
            ok &= "0".equals(dat.params.get(key)) || "1".equals(dat.params.get(key));
        }
        if (!ok) {
            return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_PARAM_ERR.ordinal();
        }
        e.inited = true;
        e.dataPath = dat.sdkDatSavePath;
        e.initParams.clear();
        e.initParams.putAll(dat.params);
        return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR.ordinal();
    }

    /** The engine stops: the user is logged out and no callback is called any more. The server
     *  (meetings) and the log stay. */
    @Implementation
    protected void uninitN() {
        Engine e = Engine.get();
        e.forgetUser();
        e.inited = false;
        e.mgrCallback = null;
        e.queueCallback = null;
        e.meetingCallback = null;
        e.wbHelper = null;
    }

    @Implementation
    public String GetRTCSDKVer() {
        return Engine.get().settings.getString("sdkVer");
    }

    @Implementation
    protected void writeLog(int level, String content) {
        Engine e = Engine.get();
        if (e.inited) {
            e.logLines.add(SDK_LOG_LEVEL_DEF.values()[level].name() + " " + content);
        }
    }

    @Implementation
    public String serverAddr() {
        return Engine.get().serverAddr;
    }

    @Implementation
    public void setServerAddr(String serverAddr) {
        Engine.get().serverAddr = serverAddr;
    }
}
