// Stand-in for the outside crash reporter (no registry serves it): a local crash recorder written
// from this project's callers. It keeps crash and caught-exception records as text files under
// <app files dir>/crash_records/ and hands them back on request; it uploads nothing.
package com.tencent.feedback.eup;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Local crash recorder. Record files are named "&lt;13-digit time&gt;_&lt;6-digit sequence&gt;.rec",
 * so sorting the names gives the order they were stored in.
 */
public final class CrashReport {

    private static final String LOG_TAG = "CrashReport";
    private static final String STORE_DIR = "crash_records";
    private static final String RECORD_SUFFIX = ".rec";
    /** Last line of every record's text; records are concatenated in getExceptionDatas. */
    private static final String RECORD_END = "--- end of record ---\n";

    /** Guards the record store and the sequence counter. */
    private static final Object LOCK = new Object();

    private static volatile Context appContext;
    private static volatile CrashHandleListener listener;
    private static volatile String userId;
    private static volatile boolean logAble;
    private static volatile boolean logDebug;
    private static volatile String nativeTombDir;
    private static volatile File nativeLibPath;
    private static boolean handlerInstalled;
    private static int sequence;

    private CrashReport() {
    }

    /**
     * Keeps the application context and listener and, on the first call, installs a default
     * uncaught-exception handler that records crashes. Later calls only replace the context and
     * listener. uploadStrategy and extra are accepted for the caller's argument list and ignored:
     * this recorder uploads nothing.
     */
    public static void initCrashReport(Context context, CrashHandleListener crashListener,
                                       Object uploadStrategy, boolean isAppOnly, Object extra) {
        if (context != null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
        listener = crashListener;
        synchronized (LOCK) {
            if (!handlerInstalled) {
                final Thread.UncaughtExceptionHandler previous =
                        Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable throwable) {
                        try {
                            handleCrash(thread, throwable);
                        } catch (Throwable t) {
                            logWarn("recording the crash failed", t);
                        }
                        if (previous != null) {
                            previous.uncaughtException(thread, throwable);
                        } else {
                            throwable.printStackTrace();
                        }
                    }
                });
                handlerInstalled = true;
            }
        }
        logInfo("initCrashReport, appOnly=" + isAppOnly);
    }

    /**
     * Keeps the tomb folder and native library path. Nothing more happens: on the JVM there are
     * no native crashes to catch. The flag and the list are ignored.
     */
    public static void initNativeCrashReport(Context context, String tombDir, boolean flag,
                                             List<?> options, File libPath) {
        nativeTombDir = tombDir;
        nativeLibPath = libPath;
        logInfo("initNativeCrashReport, tomb=" + tombDir + ", lib=" + libPath);
    }

    /**
     * Stores a record for a caught exception, without calling the listener. Returns true when the
     * record was written; false when no context is known yet or writing failed.
     */
    public static boolean handleCatchException(Thread thread, Throwable throwable, String tag,
                                               byte[] extra) {
        Context context = appContext;
        if (context == null || throwable == null) {
            logWarn("handleCatchException: no context or no throwable", null);
            return false;
        }
        long time = System.currentTimeMillis();
        StringBuilder text = new StringBuilder();
        line(text, "kind", "caught");
        line(text, "userId", userId);
        line(text, "time", String.valueOf(time));
        line(text, "thread", thread == null ? null : thread.getName());
        line(text, "tag", tag);
        line(text, "type", throwable.getClass().getName());
        line(text, "message", throwable.getMessage());
        line(text, "extra", extra == null ? null : new String(extra, StandardCharsets.UTF_8));
        text.append("stack:\n").append(stackText(throwable));
        try {
            synchronized (LOCK) {
                writeRecord(recordFile(context, time, ++sequence), text);
            }
            return true;
        } catch (IOException e) {
            logWarn("handleCatchException: write failed", e);
            return false;
        }
    }

    /** Number of stored records. */
    public static int countExceptionDatas(Context context) {
        return countRecords(context);
    }

    /** Number of stored records (same store as countExceptionDatas). */
    public static int countStoredRecord(Context context) {
        return countRecords(context);
    }

    /**
     * Returns all stored records, oldest first, as one UTF-8 byte array (each record's text ends
     * with "--- end of record ---\n"), and removes them from the store. Returns null when there
     * are none.
     */
    public static byte[] getExceptionDatas(Context context) {
        synchronized (LOCK) {
            File[] files = recordFiles(context);
            if (files.length == 0) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (File file : files) {
                try {
                    out.write(Files.readAllBytes(file.toPath()));
                } catch (IOException e) {
                    logWarn("getExceptionDatas: cannot read " + file, e);
                    continue;
                }
                if (!file.delete()) {
                    logWarn("getExceptionDatas: cannot remove " + file, null);
                }
            }
            return out.size() == 0 ? null : out.toByteArray();
        }
    }

    /** Tags records stored from now on with the given user id. */
    public static void setUserId(Context context, String id) {
        userId = id;
        logInfo("setUserId " + id);
    }

    /**
     * Switches this recorder's logging on or off; debug additionally logs each stored record's
     * file.
     */
    public static void setLogAble(boolean enable, boolean debug) {
        logAble = enable;
        logDebug = enable && debug;
    }

    // ---------------------------------------------------------------- crash handling

    private static void handleCrash(Thread thread, Throwable throwable) {
        CrashHandleListener l = listener;
        Context context = appContext;
        if (l != null) {
            try {
                l.onCrashHandleStart(false);
            } catch (Throwable t) {
                logWarn("listener onCrashHandleStart failed", t);
            }
        }

        String type = throwable.getClass().getName();
        StackTraceElement[] frames = throwable.getStackTrace();
        String address = frames.length > 0 ? frames[0].toString() : "";
        String stack = stackText(throwable);
        long time = System.currentTimeMillis();

        File file = null;
        int crashId;
        synchronized (LOCK) {
            crashId = ++sequence;
            if (context != null) {
                file = recordFile(context, time, crashId);
            }
        }

        String extraMessage = null;
        String extraData = null;
        boolean save = true;
        if (l != null) {
            try {
                extraMessage = l.getCrashExtraMessage(false, type, address, stack, crashId, time);
            } catch (Throwable t) {
                logWarn("listener getCrashExtraMessage failed", t);
            }
            try {
                byte[] data = l.getCrashExtraData(false, type, address, stack, crashId, time);
                if (data != null) {
                    extraData = new String(data, StandardCharsets.UTF_8);
                }
            } catch (Throwable t) {
                logWarn("listener getCrashExtraData failed", t);
            }
            try {
                save = l.onCrashSaving(false, type, address, stack, crashId, time, extraMessage,
                        extraData, file == null ? null : file.getAbsolutePath());
            } catch (Throwable t) {
                logWarn("listener onCrashSaving failed", t);
            }
        }

        if (save && file != null) {
            StringBuilder text = new StringBuilder();
            line(text, "kind", "crash");
            line(text, "userId", userId);
            line(text, "time", String.valueOf(time));
            line(text, "thread", thread == null ? null : thread.getName());
            line(text, "type", type);
            line(text, "message", throwable.getMessage());
            line(text, "address", address);
            line(text, "extraMessage", extraMessage);
            line(text, "extraData", extraData);
            text.append("stack:\n").append(stack);
            try {
                synchronized (LOCK) {
                    writeRecord(file, text);
                }
            } catch (IOException e) {
                logWarn("crash record write failed", e);
            }
        }

        if (l != null) {
            try {
                l.onCrashHandleEnd(false);
            } catch (Throwable t) {
                logWarn("listener onCrashHandleEnd failed", t);
            }
        }
    }

    // ---------------------------------------------------------------- record store

    private static int countRecords(Context context) {
        synchronized (LOCK) {
            return recordFiles(context).length;
        }
    }

    /** The store folder of the given context, or of the kept one; null when neither is known. */
    private static File storeDir(Context context) {
        Context c = context != null ? context : appContext;
        return c == null ? null : new File(c.getFilesDir(), STORE_DIR);
    }

    /** Stored record files, oldest first. Caller holds LOCK. */
    private static File[] recordFiles(Context context) {
        File dir = storeDir(context);
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return new File[0];
        }
        int n = 0;
        for (File f : files) {
            if (f.isFile() && f.getName().endsWith(RECORD_SUFFIX)) {
                files[n++] = f;
            }
        }
        File[] records = Arrays.copyOf(files, n);
        Arrays.sort(records);
        return records;
    }

    private static File recordFile(Context context, long time, int seq) {
        return new File(storeDir(context),
                String.format("%013d_%06d%s", time, seq % 1000000, RECORD_SUFFIX));
    }

    /** Caller holds LOCK. */
    private static void writeRecord(File file, StringBuilder text) throws IOException {
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        text.append(RECORD_END);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        logDebug("stored record " + file.getAbsolutePath());
    }

    // ---------------------------------------------------------------- text helpers and logging

    private static void line(StringBuilder text, String key, String value) {
        if (value != null) {
            text.append(key).append(": ").append(value).append('\n');
        }
    }

    private static String stackText(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        throwable.printStackTrace(printer);
        printer.flush();
        return writer.toString();
    }

    private static void logInfo(String msg) {
        if (logAble) {
            Log.i(LOG_TAG, msg);
        }
    }

    private static void logDebug(String msg) {
        if (logDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

    private static void logWarn(String msg, Throwable t) {
        if (logAble) {
            Log.w(LOG_TAG, msg, t);
        }
    }
}
