// Stand-in for the outside crash reporter's callback interface (no registry serves it): written
// from the anonymous listener in this project's CrashReporter, with exactly the methods it overrides.
package com.tencent.feedback.eup;

/**
 * Callbacks made by {@link CrashReport} while it handles an uncaught crash, in this order:
 * onCrashHandleStart, getCrashExtraMessage, getCrashExtraData, onCrashSaving, onCrashHandleEnd.
 */
public interface CrashHandleListener {

    /** Returns extra text to store with the crash record, or null. */
    String getCrashExtraMessage(boolean isNativeCrashed, String crashType, String crashAddress,
                                String crashStack, int crashId, long crashTime);

    /** Returns extra bytes to store with the crash record, or null. */
    byte[] getCrashExtraData(boolean isNativeCrashed, String crashType, String crashAddress,
                             String crashStack, int crashId, long crashTime);

    /** Called after the crash was handled; the result is not used by the recorder. */
    boolean onCrashHandleEnd(boolean isNativeCrashed);

    /** Called before anything about the crash is recorded. */
    void onCrashHandleStart(boolean isNativeCrashed);

    /**
     * Called before the crash record is written to absoluteFilePath. Returning true stores the
     * record; false drops it.
     */
    boolean onCrashSaving(boolean isNativeCrashed, String crashType, String crashAddress,
                          String crashStack, int crashId, long crashTime, String extraMessage,
                          String crashExtraData, String absoluteFilePath);
}
