/*
 * Thin static wrappers that forward to QRomLog at info, debug, warn, error, trace and crash
 * levels. logInfoAlt sends the same call as logInfo. The logStat methods log under the tag "TCM
 * SDK" with the message "统计_" + name + msg, so "其他: " plus a message shows as "统计_其他: " followed
 * by it.
 */
package qrom.component.statistic.basic.log;

import qrom.component.log.QRomLog;

public final class StatLog {

    public static void logInfo(String tag, String msg) {
        QRomLog.i(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        QRomLog.d(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        QRomLog.w(tag, msg);
    }
    
    public static void logWarnException(String tag, Throwable t) {
        QRomLog.w(tag, t);
    }
    
    public static void logWarnWithError(String tag, String msg, Throwable t) {
        // Builds one warning line, "msg-> err type = <t.toString()>, err msg = <t.getMessage()>",
        // instead of passing the throwable itself.
        QRomLog.w(tag,
                new StringBuilder().append(msg).append("-> err type = ")
                        .append(t)
                        .append(", err msg = ")
                        .append(t.getMessage())
                        .toString());
    }

    public static void logError(String tag, String msg) {
        QRomLog.e(tag, msg);
    }

    public static void logErrorException(String tag, Throwable t) {
        QRomLog.e(tag, t);
    }

    public static void logInfoAlt(String tag, String msg) {
        QRomLog.i(tag, msg);
    }

    public static void logTrace(String tag, Throwable t) {
        QRomLog.trace(-4, tag, t);
    }

    public static void logCrash(String tag, Throwable t) {
        QRomLog.crash(tag, t);
    }

    public static void logStatInfo(String name, String msg) {
        StatLog.logInfo("TCM SDK", new StringBuilder().append("统计_").append(name).append(msg).toString());
    }

    public static void logStatWarn(String name, String msg) {
        StatLog.logWarn("TCM SDK", new StringBuilder().append("统计_").append(name).append(msg).toString());
    }

    public static void logStatError(String name, String msg) {
        StatLog.logError("TCM SDK", new StringBuilder().append("统计_").append(name).append(msg).toString());
    }

}
