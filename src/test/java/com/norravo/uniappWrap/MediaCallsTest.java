/*
 * Drives the media calls of Main in a logged-in session with a fresh meeting and checks both their
 * return codes and the events JS receives. These calls cover the local mixer, the cloud mixer,
 * media playback, meeting attributes and user attributes. Each test first makes a call outside the
 * meeting and expects CRVIDEOSDK_NOT_IN_MEETING. It then enters through enter() and goes through
 * the feature's life cycle. Between calls, events() advances the main looper by a second and
 * drains the queued events. The same queue is what lets show() compare the exact event order as
 * one string.
 */
package com.norravo.uniappWrap;

import static com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

/** The media calls (local and cloud mixers, media playback, meeting and user attributes), through Main. */
public class MediaCallsTest extends MainTestBase {
    /**
     * TemporaryFolder gives each test its own directory for the logo picture, the recording and
     * the media clip, and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private static final int NOT_IN_MEETING = CRVIDEOSDK_NOT_IN_MEETING.value();
    private int meetingID;

    @Before
    public void setUp() {
        // A new meeting is created for each test, so meetingID is the one this test will enter.
        meetingID = loginWithNewMeeting(host);
        // Drains the init, login and create events so that each test's first events() returns only
        // what the test itself caused.
        events();
    }

    /** "method key=value ..." of each event, for the keys asked. */
    private static String show(List<JSONObject> events, String... keys) {
        // Events with none of the requested keys are reduced to just their method name, as in
        // "setMeetingAttrsRslt".
        return events.stream().map(e -> {
            StringBuilder s = new StringBuilder(e.getString("method"));
            for (String k : keys) {
                if (e.containsKey(k)) {
                    // A map value is printed as its sorted key set, and a list value is printed as
                    // a plain list. With add={b:…, a:…}, the output is "add=[a, b]", so attribute
                    // maps compare the same whatever order the SDK iterates them in.
                    s.append(' ').append(k).append('=').append(e.get(k) instanceof Map ? new TreeMap<>((Map<?, ?>) e.get(k)).keySet()
                            : e.get(k) instanceof List ? new ArrayList<>((List<?>) e.get(k)) : e.get(k));
                }
            }
            return s.toString();
        }).collect(Collectors.joining("; "));
    }

    /**
     * Enters the meeting created in setUp and discards the enter events, so that later assertions
     * see only the events of the call under test.
     */
    private void enter() {
        js.enterMeeting(meetingID, "Annie");
        events();
    }

    /**
     * Takes alternating key and value arguments, so map("a","1","b","2") gives {a=1, b=2}. With an
     * odd count, kv[i + 1] runs past the end and throws, and a repeated key keeps its last value.
     */
    private static HashMap<String, String> map(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void localMixerRecordsToAFile() throws Exception {
        JSONObject cfg = JSONObject.parseObject("{\"width\":640,\"height\":360,\"frameRate\":15,\"bitRate\":80000}");
        JSONArray contents = JSONArray.parseArray("[{\"type\":0,\"userId\":\"u1\",\"left\":0,\"top\":0,\"width\":320,\"height\":360},"
                + "{\"type\":1,\"resId\":\"logo\",\"left\":320,\"top\":0,\"width\":320,\"height\":180}]");
        // Outside a meeting, the mixer is refused before its arguments are checked.
        assertEquals(NOT_IN_MEETING, js.createLocMixer("mix", cfg, contents));
        enter();
        // the picture content needs its resource first
        assertEquals(CRVIDEOSDK_PARAM_ERR.value(), js.createLocMixer("mix", cfg, contents));
        File png = tmp.newFile("logo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        js.setPicResource("logo", png.getPath());
        JSONObject badCfg = JSONObject.parseObject("{\"width\":0,\"height\":360}");
        // A zero width is refused even though the contents and the picture resource are valid.
        assertEquals(CRVIDEOSDK_PARAM_ERR.value(), js.createLocMixer("mix", badCfg, contents));
        // A 300x200 canvas is also refused for these same contents, while the 640x360 cfg is
        // accepted on the next line.
        assertEquals(CRVIDEOSDK_PARAM_ERR.value(), js.createLocMixer("mix", JSONObject.parseObject("{\"width\":300,\"height\":200}"), contents));
        assertEquals(0, js.createLocMixer("mix", cfg, contents));
        // Creation reports state 1 and then state 2 as two separate events, and getLocMixerState
        // then returns the last one.
        assertEquals("locMixerStateChanged state=1; locMixerStateChanged state=2", show(events(), "state"));
        assertEquals(2, js.getLocMixerState("mix"));

        File rec = new File(tmp.getRoot(), "rec.mp4");
        JSONArray outputs = JSONArray.parseArray("[{\"type\":0,\"nameOrUrl\":\"" + rec.getPath() + "\"}]");
        // Adding an output to a mixer name that was never created returns
        // CRVIDEOSDK_MIXER_NOT_EXIST instead of creating it.
        assertEquals(CRVIDEOSDK_MIXER_NOT_EXIST.value(), js.addLocMixerOutput("other", outputs));
        assertEquals(0, js.addLocMixerOutput("mix", outputs));
        List<JSONObject> got = events();
        // The first output event carries the file name, and the second carries the output info
        // after one looper second.
        assertEquals("locMixerOutputInfo locMixerOutputInfo", methods(got));
        assertEquals(rec.getPath(), got.get(0).getString("nameOrUrl"));
        // a second at 80 kbit/s
        assertEquals("{duration=1000, errCode=0, fileSize=10000, state=1}", new TreeMap<>(got.get(1).getJSONObject("outputInfo")).toString());
        JSONArray onlyVideo = JSONArray.parseArray("[{\"type\":0,\"userId\":\"u1\",\"left\":0,\"top\":0,\"width\":640,\"height\":360}]");
        assertEquals(0, js.updateLocMixerContent("mix", onlyVideo));
        js.rmLocMixerOutput("mix", JSONArray.parseArray("[\"" + rec.getPath() + "\"]"));
        got = events();
        assertEquals("locMixerOutputInfo", methods(got));
        JSONObject info = got.get(0).getJSONObject("outputInfo");
        // Removing the output reports state 2, with the size that was really written to disk.
        assertEquals(2, info.getIntValue("state"));
        assertEquals(Files.size(rec.toPath()), info.getLongValue("fileSize"));
        assertEquals(10000, Files.size(rec.toPath()));
        js.destroyLocMixer("mix");
        // Destroying reports state 3 and then 0. Afterwards the name no longer exists, so updating
        // its content returns CRVIDEOSDK_MIXER_NOT_EXIST.
        assertEquals("locMixerStateChanged state=3; locMixerStateChanged state=0", show(events(), "state"));
        assertEquals(0, js.getLocMixerState("mix"));
        assertEquals(CRVIDEOSDK_MIXER_NOT_EXIST.value(), js.updateLocMixerContent("mix", onlyVideo));
    }

    @Test
    public void cloudMixerInfoFollowsItsUpdates() {
        JSONObject cfg = JSONObject.parseObject("{\"layout\":1,\"out\":{\"w\":640}}");
        // An ID is returned even when the mixer is refused. The failure arrives as a
        // createCloudMixerFailed event carrying that same mixerID.
        String refused = js.createCloudMixer(cfg);
        JSONObject failed = find(events(), "createCloudMixerFailed");
        assertEquals(refused, failed.getString("mixerID"));
        assertEquals(NOT_IN_MEETING, failed.getIntValue("sdkErr"));
        enter();
        String id = js.createCloudMixer(cfg);
        assertEquals("cloudMixerStateChanged mixerID=" + id + " state=1 operUserID=u1; cloudMixerStateChanged mixerID=" + id + " state=2 operUserID=u1",
                show(events(), "mixerID", "state", "operUserID"));
        assertEquals(640, js.getCloudMixerInfo(id).getJSONObject("cfg").getJSONObject("out").getIntValue("w"));
        // A refused ID has no info, and updating it returns CRVIDEOSDK_MIXER_NOT_EXIST.
        assertNull(js.getCloudMixerInfo(refused));
        assertEquals(0, js.updateCloudMixerContent(id, JSONObject.parseObject("{\"layout\":2}")).intValue());
        assertEquals(CRVIDEOSDK_MIXER_NOT_EXIST.value(), js.updateCloudMixerContent(refused, cfg).intValue());
        // A successful update produces a single cloudMixerInfoChanged event, and
        // getAllCloudMixerInfo then shows the new layout 2 in place of 1.
        assertEquals("cloudMixerInfoChanged mixerID=" + id, show(events(), "mixerID"));
        JSONArray all = js.getAllCloudMixerInfo();
        assertEquals(1, all.size());
        assertEquals(id, all.getJSONObject(0).getString("ID"));
        assertEquals(2, all.getJSONObject(0).getJSONObject("cfg").getIntValue("layout"));
        js.destroyCloudMixer(id);
        assertEquals("cloudMixerStateChanged state=3; cloudMixerStateChanged state=0", show(events(), "state"));
        assertTrue(js.getAllCloudMixerInfo().isEmpty());
    }

    @Test
    public void mediaPlaysTheFileToItsEnd() throws Exception {
        // The media config is set before entering the meeting and is read back unchanged. Its
        // maxbps of 80000 and fps of 10 set the duration and the event rate asserted below.
        js.setMediaCfg(JSONObject.parseObject("{\"size\":{\"width\":320,\"height\":240},\"fps\":10,\"maxbps\":80000}"));
        assertEquals(240, ((JSONObject) js.getMediaCfg()).getJSONObject("size").getIntValue("height"));
        enter();
        JSONObject call = new JSONObject();
        call.put("videoSrc", new File(tmp.getRoot(), "missing.mp4").getPath());
        call.put("bLocPlay", false);
        js.startPlayMedia(call);
        // A source file that does not exist produces a single notifyMediaStop with reason 2 and
        // nothing else.
        assertEquals("notifyMediaStop reason=2", show(events(), "reason"));
        File media = tmp.newFile("clip.mp4");
        Files.write(media.toPath(), new byte[20000]);
        call.put("videoSrc", media.getPath());
        js.startPlayMedia(call);
        List<JSONObject> got = events();
        // 20000 bytes at 80 kbit/s: 2 s; a frame every 100 ms
        assertEquals("notifyMediaOpened totalTime=2000 width=320; notifyMediaStart userID=u1", show(got.subList(0, 2), "totalTime", "width", "userID"));
        // The 12 events are opened and start, followed by ten notifyMediaData events at 100 ms
        // steps during the one-second idle. The last of these is at curPos 1000.
        assertEquals(12, got.size());
        assertEquals(1000, got.get(11).getIntValue("curPos"));
        Map info = js.getMediaInfo();
        assertEquals("u1 clip.mp4 1", info.get("userID") + " " + info.get("mediaName") + " " + info.get("state"));
        js.pausePlayMedia(true);
        assertEquals("notifyMediaPause pause=true", show(events(), "pause"));
        js.setMediaVolume(100);
        js.setMediaVolume(300);
        // Setting the volume to 300 after 100 leaves it at 100.
        assertEquals(100, js.getMediaVolume(""));
        js.setMediaPlayPos(1850);
        js.pausePlayMedia(false);
        // Resuming from 1850 gives one data event at 1950, 100 ms later, and then a stop with
        // reason 0 at the 2000 ms end. After that the state reads 0.
        assertEquals("notifyMediaPause pause=false; notifyMediaData curPos=1950; notifyMediaStop reason=0", show(events(), "pause", "curPos", "reason"));
        assertEquals(0, js.getMediaInfo().get("state"));
    }

    @Test
    public void meetingAttrsChangeAndComeBack() {
        js.getMeetingAllAttrs("c0");
        // Outside a meeting, the get call fails with its cookie passed back unchanged.
        assertEquals("getMeetingAllAttrsFail sdkErr=" + NOT_IN_MEETING + " cookie=c0", show(events(), "sdkErr", "cookie"));
        enter();
        js.setMeetingAttrs(map("a", "1", "b", "2"), null, "c1");
        js.addOrUpdateMeetingAttrs(map("b", "3", "c", "4"), new HashMap<>(), "c2");
        // Of the two keys deleted, only "a" is reported, because "zz" was never set.
        js.delMeetingAttrs(List.of("a", "zz"), null, "c3");
        assertEquals("setMeetingAttrsRslt sdkErr=0 cookie=c1; notifyMeetingAttrsChanged add=[a, b] updates=[] delKeys=[]; "
                + "addOrUpdateMeetingAttrsRslt sdkErr=0 cookie=c2; notifyMeetingAttrsChanged add=[c] updates=[b] delKeys=[]; "
                + "delMeetingAttrsRslt sdkErr=0 cookie=c3; notifyMeetingAttrsChanged add=[] updates=[] delKeys=[a]",
                show(events(), "sdkErr", "cookie", "add", "updates", "delKeys"));
        js.getMeetingAttrs(List.of("b"), "c4");
        js.setMeetingAttrs(map("d", "5"), null, "c5");
        List<JSONObject> got = events();
        JSONObject b = got.get(0).getJSONObject("attrSeq").getJSONObject("b");
        assertEquals("3 u1", b.getString("value") + " " + b.getString("lastModifyUserID"));
        assertEquals("c4", got.get(0).getString("cookie"));
        // setMeetingAttrs replaces the whole set. Setting only "d" therefore adds d and deletes
        // the b and c left from earlier.
        assertEquals("setMeetingAttrsRslt; notifyMeetingAttrsChanged add=[d] updates=[] delKeys=[b, c]", show(got.subList(1, 3), "add", "updates", "delKeys"));
        js.clearMeetingAttrs(null, "c6");
        js.getMeetingAllAttrs("c7");
        // After clearing, getMeetingAllAttrs succeeds with an empty attrSeq instead of failing.
        assertEquals("clearMeetingAttrsRslt; notifyMeetingAttrsChanged delKeys=[d]; getMeetingAllAttrsSuccess attrSeq=[]", show(events(), "delKeys", "attrSeq"));
    }

    @Test
    public void userAttrsAreKeptPerUser() {
        enter();
        // u2 is not in the meeting, so setting its attributes fails with CRVIDEOSDK_NOT_IN_MEETING
        // and no change event.
        js.setUserAttrs("u2", map("mood", "ok"), null, "c1");
        js.setUserAttrs("u1", map("mood", "ok"), null, "c2");
        js.addOrUpdateUserAttrs("u1", map("mood", "busy", "x", "1"), null, "c3");
        assertEquals("setUserAttrsRslt sdkErr=" + NOT_IN_MEETING + " cookie=c1; setUserAttrsRslt sdkErr=0 cookie=c2; "
                + "notifyUserAttrsChanged userID=u1 add=[mood] updates=[]; addOrUpdateUserAttrsRslt sdkErr=0 cookie=c3; "
                + "notifyUserAttrsChanged userID=u1 add=[x] updates=[mood]",
                show(events(), "sdkErr", "cookie", "userID", "add", "updates"));
        js.getUserAttrs(List.of("u1"), List.of("mood"), "c4");
        List<JSONObject> got = events();
        assertEquals("getUserAttrsSuccess attrMap=[u1] cookie=c4", show(got, "attrMap", "cookie"));
        // Asking for key "mood" returns only that key, even though u1 also has "x".
        assertEquals("[mood]", got.get(0).getJSONObject("attrMap").getJSONObject("u1").keySet().toString());
        assertEquals("busy", got.get(0).getJSONObject("attrMap").getJSONObject("u1").getJSONObject("mood").getString("value"));
        js.delUserAttrs("u1", List.of("x"), null, "c5");
        js.clearUserAttrs("u1", null, "c6");
        js.clearAllUserAttrs(null, "c7");
        // With null user and key lists, everything is requested. After clearAllUserAttrs the
        // attrMap is empty.
        js.getUserAttrs(null, null, "c8");
        assertEquals("delUserAttrsRslt; notifyUserAttrsChanged delKeys=[x]; clearUserAttrsRslt; notifyUserAttrsChanged delKeys=[mood]; "
                + "clearAllUserAttrsRslt; getUserAttrsSuccess attrMap=[]", show(events(), "delKeys", "attrMap"));
    }
}
