package com.norravo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

/**
 * Stand-in for the uni-app host (which can't be had): runs a script of JS calls against Main under
 * Robolectric, the way the host would. Not a test: run it with -Dtest=HostRunner -Dscript=FILE
 * (see README.md, "Start").
 *
 * Script: one call a line, a method name then a JSON array of its arguments (UniJSCallback
 * parameters take no place in it); '#' starts a comment; blank lines are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class HostRunner {
    /** How far the main looper's clock moves after each call, so delayed work runs. */
    private static final Duration IDLE = Duration.ofMillis(500);

    private final PrintStream out = System.out;

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        if (script == null || script.isEmpty()) {
            throw new IllegalArgumentException("no script: give -Dscript=FILE");
        }
        UniHost host = new UniHost(RuntimeEnvironment.getApplication(), out);
        List<String> lines = Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8);
        for (String raw : lines) {
            String line = stripComment(raw).trim();
            if (line.isEmpty()) {
                continue;
            }
            out.println("> " + line);
            try {
                call(host, line);
            } catch (Throwable e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                out.println("exception " + cause);
            }
            runLooper();
        }
    }

    private void call(UniHost host, String line) throws Exception {
        int sp = 0;
        while (sp < line.length() && !Character.isWhitespace(line.charAt(sp)) && line.charAt(sp) != '[') {
            sp++;
        }
        String name = line.substring(0, sp);
        String rest = line.substring(sp).trim();
        JSONArray args = rest.isEmpty() ? new JSONArray() : JSON.parseArray(rest);
        Method method = find(name, args.size());
        Type[] types = method.getGenericParameterTypes();
        Object[] params = new Object[types.length];
        int a = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == UniJSCallback.class) {
                params[i] = (UniJSCallback) data -> out.println("callback " + toJson(data));
            } else {
                params[i] = convert(types[i], a < args.size() ? args.get(a) : null);
                a++;
            }
        }
        Object ret = method.invoke(host.module, params);
        if (method.getReturnType() != void.class) {
            out.println("return " + toJson(ret));
        }
    }

    /** The @UniJSMethod called name, preferring one whose other parameters match the count given. */
    private static Method find(String name, int argc) throws NoSuchMethodException {
        Method found = null;
        for (Method m : com.norravo.uniappWrap.Main.class.getMethods()) {
            if (!m.getName().equals(name) || !m.isAnnotationPresent(UniJSMethod.class)) {
                continue;
            }
            int n = 0;
            for (Class<?> c : m.getParameterTypes()) {
                if (c != UniJSCallback.class) {
                    n++;
                }
            }
            if (found == null || n == argc) {
                found = m;
            }
        }
        if (found == null) {
            throw new NoSuchMethodException("no @UniJSMethod " + name);
        }
        return found;
    }

    /** A JS value to a parameter type, as the host's bridge does it with fastjson. */
    private static Object convert(Type type, Object value) {
        if (value == null) {
            return null;
        }
        if (type == String.class) {
            return value instanceof String ? value : JSON.toJSONString(value);
        }
        return TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
    }

    private static String toJson(Object o) {
        return JSON.toJSONString(o, SerializerFeature.WriteMapNullValue);
    }

    /** Runs what the main looper has due (moving its clock on) and starts services started meanwhile. */
    private void runLooper() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (int round = 0; round < 100; round++) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(IDLE);
            } catch (Throwable e) {
                out.println("exception " + e);
                continue;
            }
            Intent intent = app.getNextStartedService();
            if (intent == null) {
                return;
            }
            try {
                startService(intent);
            } catch (Throwable e) {
                out.println("exception " + e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws ClassNotFoundException {
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(
                intent.getComponent().getClassName());
        out.println("service " + cls.getName());
        Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    /** The line up to a '#' that is not inside a JSON string. */
    private static String stripComment(String line) {
        boolean inString = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (inString && c == '\\') {
                i++;
            } else if (c == '"') {
                inString = !inString;
            } else if (c == '#' && !inString) {
                return line.substring(0, i);
            }
        }
        return line;
    }
}
