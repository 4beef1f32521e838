package com.norravo.engine;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF;
import com.norravo.sdk.model.MIXER_STATE;
import com.norravo.sdk.model.MIXER_VCONTENT_TYPE;
import com.norravo.sdk.model.MixerCfg;
import com.norravo.sdk.model.MixerCotent;
import com.norravo.sdk.model.MixerOutPutCfg;
import com.norravo.sdk.model.MixerOutputInfo;
import com.norravo.sdk.model.MixerOutputInfo.OUTPUT_STATE;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_FILE_NOT_EXIST;
import static com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_MIXER_NOT_EXIST;
import static com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
import static com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOT_IN_MEETING;
import static com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_PARAM_ERR;

/**
 * Stand-in for the engine's mixers (part of the engine stand-in, see Engine). A local mixer lays
 * its contents out on its picture and feeds its outputs: a file output is written as the mixer
 * runs (its bit rate's worth of bytes a second) and reported with locMixerOutputInfo; an url output
 * only counts its time. Cloud mixers are kept per meeting by the server, with their cfg as given.
 */
final class Mixers {
    /** One output of a local mixer. */
    private static final class Output {
        final MixerOutPutCfg cfg;
        OUTPUT_STATE state = OUTPUT_STATE.OUTPUT_CREATED;
        int duration;
        /** Up to when (uptime ms) it has been written. */
        long until = SystemClock.uptimeMillis();

        Output(MixerOutPutCfg cfg) {
            this.cfg = cfg;
        }

        boolean toFile() {
            return cfg.type == 0;
        }
    }

    private static final class LocMixer {
        final MixerCfg cfg;
        List<MixerCotent> contents;
        MIXER_STATE state = MIXER_STATE.MIXER_NULL;
        final Map<String, Output> outputs = new LinkedHashMap<>();
        boolean ticking;

        LocMixer(MixerCfg cfg, List<MixerCotent> contents) {
            this.cfg = cfg;
            this.contents = contents;
        }

        /** Bytes a second: the configured bit rate, else a tenth of a bit a pixel. */
        int bytesPerSecond() {
            long bits = cfg.bitRate > 0 ? cfg.bitRate : (long) cfg.width * cfg.height * cfg.frameRate / 10;
            return (int) Math.max(1, bits / 8);
        }
    }

    private static final class CloudMixer {
        final String owner;
        final JSONObject cfg;
        MIXER_STATE state = MIXER_STATE.MIXER_NULL;

        CloudMixer(String owner, JSONObject cfg) {
            this.owner = owner;
            this.cfg = cfg;
        }
    }

    private final Map<String, LocMixer> locMixers = new HashMap<>();
    /** Picture resources given to setPicResource, by ID. */
    private final Map<String, Bitmap> pics = new HashMap<>();
    /** Meeting ID → its cloud mixers by ID. */
    private final Map<Integer, Map<String, CloudMixer>> cloudMixers = new HashMap<>();

    static Mixers get() {
        return Engine.get().part(Mixers.class, Mixers::new);
    }

    // ---- local mixers ----

    CRVIDEOSDK_ERR_DEF createLocMixer(String mixID, MixerCfg cfg, List<MixerCotent> contents) {
        if (!Meeting.get().inMeeting()) {
            return CRVIDEOSDK_NOT_IN_MEETING;
        }
        if (mixID == null || mixID.isEmpty() || locMixers.containsKey(mixID) || cfg == null
                || cfg.width <= 0 || cfg.height <= 0 || cfg.frameRate <= 0) {
            return CRVIDEOSDK_PARAM_ERR;
        }
        CRVIDEOSDK_ERR_DEF err = check(cfg, contents);
        if (err == CRVIDEOSDK_NOERR) {
            LocMixer mixer = new LocMixer(cfg, new ArrayList<>(contents));
            locMixers.put(mixID, mixer);
            setState(mixID, mixer, MIXER_STATE.MIXER_STARTING);
            setState(mixID, mixer, MIXER_STATE.MIXER_RUNNING);
        }
        return err;
    }

    CRVIDEOSDK_ERR_DEF updateLocMixerContent(String mixID, List<MixerCotent> contents) {
        LocMixer mixer = locMixers.get(mixID);
        if (mixer == null) {
            return CRVIDEOSDK_MIXER_NOT_EXIST;
        }
        CRVIDEOSDK_ERR_DEF err = check(mixer.cfg, contents);
        if (err == CRVIDEOSDK_NOERR) {
            mixer.contents = new ArrayList<>(contents);
        }
        return err;
    }

    /**
     * Contents must be given, lie inside the picture and have what their kind needs: a user for a
     * video, a picture resource already set, a text.
     */
    private CRVIDEOSDK_ERR_DEF check(MixerCfg cfg, List<MixerCotent> contents) {
        if (contents == null || contents.isEmpty()) {
            return CRVIDEOSDK_PARAM_ERR;
        }
        Rect picture = new Rect(0, 0, cfg.width, cfg.height);
        for (MixerCotent c : contents) {
            boolean ok = c != null && c.type != null && c.rect != null && !c.rect.isEmpty() && picture.contains(c.rect);
            if (ok && c.type == MIXER_VCONTENT_TYPE.MIXVTP_VIDEO) {
                ok = c.userId != null && !c.userId.isEmpty();
            } else if (ok && c.type == MIXER_VCONTENT_TYPE.MIXVTP_PIC) {
                ok = c.resId != null && pics.containsKey(c.resId);
            } else if (ok && c.type == MIXER_VCONTENT_TYPE.MIXVTP_TEXT) {
                ok = c.text != null && !c.text.isEmpty();
            }
            if (!ok) {
                return CRVIDEOSDK_PARAM_ERR;
            }
        }
        return CRVIDEOSDK_NOERR;
    }

    MIXER_STATE getLocMixerState(String mixID) {
        LocMixer mixer = locMixers.get(mixID);
        return mixer == null ? MIXER_STATE.MIXER_NULL : mixer.state;
    }

    void destroyLocMixer(String mixID) {
        LocMixer mixer = locMixers.get(mixID);
        if (mixer == null) {
            return;
        }
        setState(mixID, mixer, MIXER_STATE.MIXER_STOPPING);
        rmLocMixerOutput(mixID, new ArrayList<>(mixer.outputs.keySet()));
        locMixers.remove(mixID);
        setState(mixID, mixer, MIXER_STATE.MIXER_NULL);
    }

    private void setState(String mixID, LocMixer mixer, MIXER_STATE state) {
        mixer.state = state;
        Engine.get().toMeeting(c -> c.locMixerStateChanged(mixID, state));
    }

    boolean setPicResourceBitmap(String resID, Bitmap bitmap) {
        if (resID == null || resID.isEmpty() || bitmap == null) {
            return false;
        }
        // The caller may recycle its bitmap right after the call, so the engine keeps a copy.
        pics.put(resID, bitmap.copy(Bitmap.Config.ARGB_8888, false));
        return true;
    }

    /** type 0 records to the file nameOrUrl (its folder must exist), type 1 streams to an url. */
    CRVIDEOSDK_ERR_DEF addLocMixerOutput(String mixID, List<MixerOutPutCfg> cfgs) {
        LocMixer mixer = locMixers.get(mixID);
        if (mixer == null) {
            return CRVIDEOSDK_MIXER_NOT_EXIST;
        }
        if (cfgs == null || cfgs.isEmpty()) {
            return CRVIDEOSDK_PARAM_ERR;
        }
        for (MixerOutPutCfg cfg : cfgs) {
            if (cfg == null || cfg.nameOrUrl == null || cfg.nameOrUrl.isEmpty() || mixer.outputs.containsKey(cfg.nameOrUrl)
                    || (cfg.type == 1 ? !cfg.nameOrUrl.contains("://") : cfg.type != 0)) {
                return CRVIDEOSDK_PARAM_ERR;
            }
        }
        for (MixerOutPutCfg cfg : cfgs) {
            Output out = new Output(cfg);
            if (out.toFile()) {
                try (FileOutputStream f = new FileOutputStream(cfg.nameOrUrl)) {
                    // created empty
                } catch (IOException ex) {
                    out.state = OUTPUT_STATE.OUTPUT_ERR;
                    report(mixID, out, CRVIDEOSDK_FILE_NOT_EXIST);
                    continue;
                }
            }
            mixer.outputs.put(cfg.nameOrUrl, out);
            report(mixID, out, CRVIDEOSDK_NOERR);
        }
        if (!mixer.ticking && !mixer.outputs.isEmpty()) {
            mixer.ticking = true;
            tick(mixID, mixer);
        }
        return CRVIDEOSDK_NOERR;
    }

    /** Every second while the mixer has outputs: each gets the time since it was last written. */
    private void tick(String mixID, LocMixer mixer) {
        Engine.get().postDelayed(() -> {
            if (locMixers.get(mixID) != mixer || mixer.outputs.isEmpty()) {
                mixer.ticking = false;
                return;
            }
            for (Output out : mixer.outputs.values()) {
                out.state = write(mixer, out) ? OUTPUT_STATE.OUTPUT_WRITING : OUTPUT_STATE.OUTPUT_ERR;
                report(mixID, out, out.state == OUTPUT_STATE.OUTPUT_ERR ? CRVIDEOSDK_FILE_NOT_EXIST : CRVIDEOSDK_NOERR);
            }
            mixer.outputs.values().removeIf(out -> out.state == OUTPUT_STATE.OUTPUT_ERR);
            tick(mixID, mixer);
        }, 1000);
    }

    /** Gives the output the time since it was last written: a file gets its bytes. */
    private static boolean write(LocMixer mixer, Output out) {
        long now = SystemClock.uptimeMillis();
        int ms = (int) (now - out.until);
        out.until = now;
        out.duration += ms;
        if (out.toFile()) {
            try (FileOutputStream f = new FileOutputStream(out.cfg.nameOrUrl, true)) {
                f.write(new byte[(int) ((long) mixer.bytesPerSecond() * ms / 1000)]);
            } catch (IOException ex) {
                return false;
            }
        }
        return true;
    }

    void rmLocMixerOutput(String mixID, List<String> outputIDs) {
        LocMixer mixer = locMixers.get(mixID);
        if (mixer == null || outputIDs == null) {
            return;
        }
        for (String id : outputIDs) {
            Output out = mixer.outputs.remove(id);
            if (out != null) {
                boolean ok = write(mixer, out);
                out.state = ok ? OUTPUT_STATE.OUTPUT_CLOSED : OUTPUT_STATE.OUTPUT_ERR;
                report(mixID, out, ok ? CRVIDEOSDK_NOERR : CRVIDEOSDK_FILE_NOT_EXIST);
            }
        }
    }

    private static void report(String mixID, Output out, CRVIDEOSDK_ERR_DEF err) {
        MixerOutputInfo info = new MixerOutputInfo();
        info.state = out.state;
        info.duration = out.duration;
        info.fileSize = out.toFile() ? new File(out.cfg.nameOrUrl).length() : 0;
        info.errCode = err;
        Engine.get().toMeeting(c -> c.locMixerOutputInfo(mixID, out.cfg.nameOrUrl, info));
    }

    // ---- cloud mixers ----

    private Map<String, CloudMixer> cloud() {
        return cloudMixers.computeIfAbsent(Engine.get().currentMeeting, m -> new LinkedHashMap<>());
    }

    /** Returns the new mixer's ID; a refusal comes as createCloudMixerFailed with that ID. */
    String createCloudMixer(String cfgJson) {
        Engine e = Engine.get();
        String id = e.newId("cloudMixer");
        JSONObject cfg = object(cfgJson);
        CRVIDEOSDK_ERR_DEF err = !Meeting.get().inMeeting() ? CRVIDEOSDK_NOT_IN_MEETING : cfg == null ? CRVIDEOSDK_PARAM_ERR : CRVIDEOSDK_NOERR;
        if (err != CRVIDEOSDK_NOERR) {
            e.toMeeting(c -> c.createCloudMixerFailed(id, err));
            return id;
        }
        CloudMixer mixer = new CloudMixer(e.loginUser, cfg);
        cloud().put(id, mixer);
        setState(id, mixer, MIXER_STATE.MIXER_STARTING);
        setState(id, mixer, MIXER_STATE.MIXER_RUNNING);
        return id;
    }

    /** Adds or replaces the keys of the given cfg. */
    CRVIDEOSDK_ERR_DEF updateCloudMixerContent(String mixID, String cfgJson) {
        Engine e = Engine.get();
        CloudMixer mixer = cloud().get(mixID);
        JSONObject cfg = object(cfgJson);
        CRVIDEOSDK_ERR_DEF err = !Meeting.get().inMeeting() ? CRVIDEOSDK_NOT_IN_MEETING
                : mixer == null ? CRVIDEOSDK_MIXER_NOT_EXIST : cfg == null ? CRVIDEOSDK_PARAM_ERR : CRVIDEOSDK_NOERR;
        if (err == CRVIDEOSDK_NOERR) {
            mixer.cfg.putAll(cfg);
            e.toMeeting(c -> c.cloudMixerInfoChanged(mixID));
        }
        return err;
    }

    /** {"ID", "owner", "state", "cfg" (JSON text)}; "ID" is empty for an unknown mixer. */
    String getCloudMixerInfo(String mixID) {
        CloudMixer mixer = cloud().get(mixID);
        return (mixer == null ? info("", new CloudMixer("", new JSONObject())) : info(mixID, mixer)).toJSONString();
    }

    String getAllCloudMixerInfo() {
        JSONArray all = new JSONArray();
        cloud().forEach((id, mixer) -> all.add(info(id, mixer)));
        return all.toJSONString();
    }

    void destroyCloudMixer(String mixID) {
        CloudMixer mixer = cloud().remove(mixID);
        if (mixer != null) {
            setState(mixID, mixer, MIXER_STATE.MIXER_STOPPING);
            setState(mixID, mixer, MIXER_STATE.MIXER_NULL);
        }
    }

    private static JSONObject info(String id, CloudMixer mixer) {
        JSONObject info = new JSONObject();
        info.put("ID", id);
        info.put("owner", mixer.owner);
        info.put("state", mixer.state.value());
        info.put("cfg", mixer.cfg.toJSONString());
        return info;
    }

    private static void setState(String mixID, CloudMixer mixer, MIXER_STATE state) {
        mixer.state = state;
        String oper = Engine.get().loginUser;
        Engine.get().toMeeting(c -> c.cloudMixerStateChanged(oper, mixID, state, ""));
    }

    /** A JSON object, or null if the text is not one. */
    private static JSONObject object(String json) {
        try {
            return json == null ? null : JSON.parseObject(json);
        } catch (RuntimeException ex) {
            return null;
        }
    }
}
