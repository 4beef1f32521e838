package com.norravo.engine;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF;
import com.norravo.sdk.model.MeetingAttr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
import static com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOT_IN_MEETING;
import static com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_PARAM_ERR;

/**
 * Stand-in for the meeting server's attribute store (part of the engine stand-in, see Engine):
 * meeting attributes per meeting, user attributes per meeting and user. Every request of
 * RTCMeeting's attribute natives is answered with its result event (echoing the callbackId); a
 * change also comes back as notifyMeetingAttrsChanged/notifyUserAttrsChanged (added, updated,
 * deleted keys). Values and key lists arrive as the JSON text RTCMeeting makes of them.
 */
final class Attrs {
    /** Meeting ID → its attributes. */
    private final Map<Integer, Map<String, MeetingAttr>> meetingAttrs = new HashMap<>();
    /** Meeting ID → user ID → the user's attributes. */
    private final Map<Integer, Map<String, Map<String, MeetingAttr>>> userAttrs = new HashMap<>();

    /** The state of the current Engine (a reset engine gets a new one). */
    static Attrs get() {
        return Engine.get().part(Attrs.class, Attrs::new);
    }

    // ---- meeting attributes ----

    void getMeetingAttrs(String keyListJson, String cb, boolean all) {
        Engine e = Engine.get();
        List<String> keys = all ? null : strings(keyListJson);
        CRVIDEOSDK_ERR_DEF err = !Meeting.get().inMeeting() ? CRVIDEOSDK_NOT_IN_MEETING : !all && keys == null ? CRVIDEOSDK_PARAM_ERR : CRVIDEOSDK_NOERR;
        if (err != CRVIDEOSDK_NOERR) {
            e.toMeeting(c -> {
                if (all) c.getMeetingAllAttrsFail(err, cb); else c.getMeetingAttrsFail(err, cb);
            });
            return;
        }
        HashMap<String, MeetingAttr> attrs = pick(meeting(e), keys);
        e.toMeeting(c -> {
            if (all) c.getMeetingAllAttrsSuccess(attrs, cb); else c.getMeetingAttrsSuccess(attrs, cb);
        });
    }

    /** set (replace all), addOrUpdate, del or clear, by which of puts/dels is given. */
    void changeMeetingAttrs(String op, String strJson, String delKeyListJson, String objJson, String cb) {
        Engine e = Engine.get();
        Map<String, String> puts = strJson == null ? null : values(strJson);
        List<String> dels = delKeyListJson == null ? null : strings(delKeyListJson);
        CRVIDEOSDK_ERR_DEF err = !Meeting.get().inMeeting() ? CRVIDEOSDK_NOT_IN_MEETING
                : (strJson != null && puts == null) || (delKeyListJson != null && dels == null) || !isOptions(objJson) ? CRVIDEOSDK_PARAM_ERR
                : CRVIDEOSDK_NOERR;
        Change ch = err == CRVIDEOSDK_NOERR ? apply(meeting(e), puts, dels, !"addOrUpdate".equals(op)) : new Change();
        e.toMeeting(c -> {
            switch (op) {
                case "set": c.resetMeetingAttrsRslt(err, cb); break;
                case "addOrUpdate": c.addOrUpdateMeetingAttrsRslt(err, cb); break;
                case "del": c.delMeetingAttrsRslt(err, cb); break;
                default: c.clearMeetingAttrsRslt(err, cb);
            }
        });
        if (!ch.isEmpty()) {
            e.toMeeting(c -> c.notifyMeetingAttrsChanged(ch.add, ch.updates, ch.delKeys));
        }
    }

    // ---- user attributes ----

    /** An empty user or key list means every user / every key. */
    void getUserAttrs(String userListJson, String keyListJson, String cb) {
        Engine e = Engine.get();
        List<String> users = isBlank(userListJson) ? null : strings(userListJson);
        List<String> keys = isBlank(keyListJson) ? null : strings(keyListJson);
        CRVIDEOSDK_ERR_DEF err = !Meeting.get().inMeeting() ? CRVIDEOSDK_NOT_IN_MEETING
                : (users == null && !isBlank(userListJson)) || (keys == null && !isBlank(keyListJson)) ? CRVIDEOSDK_PARAM_ERR
                : CRVIDEOSDK_NOERR;
        if (err != CRVIDEOSDK_NOERR) {
            e.toMeeting(c -> c.getUserAttrsFail(err, cb));
            return;
        }
        Map<String, Map<String, MeetingAttr>> all = users(e);
        HashMap<String, HashMap<String, MeetingAttr>> result = new HashMap<>();
        for (String user : users == null ? all.keySet() : users) {
            Map<String, MeetingAttr> attrs = all.getOrDefault(user, new HashMap<>());
            if (users != null || !attrs.isEmpty()) {
                result.put(user, pick(attrs, keys));
            }
        }
        e.toMeeting(c -> c.getUserAttrsSuccess(result, cb));
    }

    /** set, addOrUpdate, del or clear of one user (userID) or, for clearAll, of every user. */
    void changeUserAttrs(String op, String userID, String strJson, String delKeyListJson, String objJson, String cb) {
        Engine e = Engine.get();
        Map<String, String> puts = strJson == null ? null : values(strJson);
        List<String> dels = delKeyListJson == null ? null : strings(delKeyListJson);
        CRVIDEOSDK_ERR_DEF err = !Meeting.get().inMeeting() ? CRVIDEOSDK_NOT_IN_MEETING
                : !"clearAll".equals(op) && !Meeting.get().isMember(userID) ? CRVIDEOSDK_NOT_IN_MEETING
                : (strJson != null && puts == null) || (delKeyListJson != null && dels == null) || !isOptions(objJson) ? CRVIDEOSDK_PARAM_ERR
                : CRVIDEOSDK_NOERR;
        Map<String, Change> changes = new LinkedHashMap<>();
        if (err == CRVIDEOSDK_NOERR) {
            Map<String, Map<String, MeetingAttr>> all = users(e);
            for (String user : "clearAll".equals(op) ? new ArrayList<>(all.keySet()) : List.of(userID)) {
                changes.put(user, apply(all.computeIfAbsent(user, u -> new HashMap<>()), puts, dels, !"addOrUpdate".equals(op)));
            }
        }
        e.toMeeting(c -> {
            switch (op) {
                case "set": c.setUserAttrsRslt(err, cb); break;
                case "addOrUpdate": c.addOrUpdateUserAttrsRslt(err, cb); break;
                case "del": c.delUserAttrsRslt(err, cb); break;
                case "clear": c.clearUserAttrsRslt(err, cb); break;
                default: c.clearAllUserAttrsRslt(err, cb);
            }
        });
        changes.forEach((user, ch) -> {
            if (!ch.isEmpty()) {
                e.toMeeting(c -> c.notifyUserAttrsChanged(user, ch.add, ch.updates, ch.delKeys));
            }
        });
    }

    // ---- the store ----

    private Map<String, MeetingAttr> meeting(Engine e) {
        return meetingAttrs.computeIfAbsent(e.currentMeeting, m -> new HashMap<>());
    }

    private Map<String, Map<String, MeetingAttr>> users(Engine e) {
        return userAttrs.computeIfAbsent(e.currentMeeting, m -> new HashMap<>());
    }

    /** What one request changed. */
    private static final class Change {
        final HashMap<String, MeetingAttr> add = new HashMap<>();
        final HashMap<String, MeetingAttr> updates = new HashMap<>();
        final List<String> delKeys = new ArrayList<>();

        boolean isEmpty() {
            return add.isEmpty() && updates.isEmpty() && delKeys.isEmpty();
        }
    }

    /**
     * Applies puts (null = none) and dels (null = none) to attrs. With replace, keys not in puts
     * go too (set; and clear, which puts nothing).
     */
    private static Change apply(Map<String, MeetingAttr> attrs, Map<String, String> puts, Collection<String> dels, boolean replace) {
        Change ch = new Change();
        if (dels != null) {
            for (String key : dels) {
                if (attrs.remove(key) != null) {
                    ch.delKeys.add(key);
                }
            }
        } else if (replace) {
            for (String key : new ArrayList<>(attrs.keySet())) {
                if (puts == null || !puts.containsKey(key)) {
                    attrs.remove(key);
                    ch.delKeys.add(key);
                }
            }
        }
        if (puts != null) {
            for (Map.Entry<String, String> p : puts.entrySet()) {
                MeetingAttr old = attrs.get(p.getKey());
                if (old != null && String.valueOf(old.value).equals(p.getValue())) {
                    continue;
                }
                MeetingAttr attr = new MeetingAttr();
                attr.value = p.getValue();
                attr.lastModifyUserID = Engine.get().loginUser;
                attr.lastModifyTs = System.currentTimeMillis();
                attrs.put(p.getKey(), attr);
                (old == null ? ch.add : ch.updates).put(p.getKey(), attr);
            }
        }
        return ch;
    }

    /** The attributes of keys (null = all) that exist. */
    private static HashMap<String, MeetingAttr> pick(Map<String, MeetingAttr> attrs, List<String> keys) {
        HashMap<String, MeetingAttr> out = new HashMap<>();
        for (Map.Entry<String, MeetingAttr> a : attrs.entrySet()) {
            if (keys == null || keys.contains(a.getKey())) {
                out.put(a.getKey(), a.getValue());
            }
        }
        return out;
    }

    // ---- the JSON text RTCMeeting sends ----

    private static boolean isBlank(String json) {
        return json == null || json.trim().isEmpty() || "null".equals(json.trim());
    }

    /** A JSON array of strings, or null if it is not one. */
    private static List<String> strings(String json) {
        try {
            JSONArray array = JSON.parseArray(json);
            if (array == null) {
                return null;
            }
            List<String> out = new ArrayList<>();
            for (Object o : array) {
                if (!(o instanceof String)) {
                    return null;
                }
                out.add((String) o);
            }
            return out;
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /** A JSON object of non-empty keys to string values, or null if it is not one. */
    private static Map<String, String> values(String json) {
        try {
            JSONObject obj = isBlank(json) ? new JSONObject() : JSON.parseObject(json);
            Map<String, String> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> v : obj.entrySet()) {
                if (v.getKey().isEmpty() || !(v.getValue() instanceof String)) {
                    return null;
                }
                out.put(v.getKey(), (String) v.getValue());
            }
            return out;
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /** The options are a JSON object (or nothing). */
    private static boolean isOptions(String json) {
        try {
            return isBlank(json) || JSON.parseObject(json) != null;
        } catch (RuntimeException ex) {
            return false;
        }
    }
}
