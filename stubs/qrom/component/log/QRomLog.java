package qrom.component.log;

import android.util.Log;

/**
 * Stand-in for the outside QRom log component (no registry serves it): forwards to
 * android.util.Log.
 */
public final class QRomLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, Throwable t) {
        Log.w(tag, t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag, "", t);
    }

    /**
     * Logs t at the given priority, the android.util.Log constants (negative values count as their
     * magnitude).
     */
    public static void trace(int priority, String tag, Throwable t) {
        Log.println(Math.abs(priority), tag, Log.getStackTraceString(t));
    }

    public static void crash(String tag, Throwable t) {
        Log.e(tag, "crash", t);
    }
}
