/*
 * Installs a process-wide uncaught-exception handler. For any uncaught throwable, it writes the
 * full stack trace to the SDK log at critical level. It then hands the thread and throwable to the
 * default handler that was set before it, so the earlier crash handling still runs.
 */
package com.norravo.sdk;

import com.norravo.sdk.model.SDK_LOG_LEVEL_DEF;

import java.io.PrintWriter;
import java.io.StringWriter;

final class CRCrashHandler implements Thread.UncaughtExceptionHandler
{
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static void initThreadCrashHandler()
    {
        Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CRCrashHandler(previousHandler));
    }

    private CRCrashHandler(Thread.UncaughtExceptionHandler previousHandler)
    {
        mDefaultHandler = previousHandler;
    }

    /**
     * Changes only which handler is chained to after logging; the thread default stays this
     * object.
     */
    public void setDefaultUncaughtExceptionHandler(Thread.UncaughtExceptionHandler handler)
    {
        mDefaultHandler = handler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);
        // The trace is rendered into one string so that it reaches the log as a single entry.
        e.printStackTrace(writer);
        writer.close();
        String stackTrace = stringWriter.toString();

        RTCSDK.getInstance().writeLog(SDK_LOG_LEVEL_DEF.SDKLEVEL_CRIT, stackTrace);

        mDefaultHandler.uncaughtException(t, e);
    }
}
