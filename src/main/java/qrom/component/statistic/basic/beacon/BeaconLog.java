package qrom.component.statistic.basic.beacon;

/**
 * Switch for the QIMEI engine's log, turned on by the tools broadcast "open_beacon_log".
 */
public final class BeaconLog {
    private static boolean enabled = false;

    public static void enable() {
        enabled = true;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
