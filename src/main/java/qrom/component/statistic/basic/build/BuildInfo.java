package qrom.component.statistic.basic.build;

/**
 * Values fixed when the SDK is built into a package. Both are empty in the SDK that apps embed:
 * the package then comes from the app's QRomStatConfig and the QUA from QRomQuaFactory. A ROM
 * framework build sets appPackageName to the package it is built into.
 */
public final class BuildInfo {
    public static String appPackageName = "";
    public static String qua = "";
}
