package qrom.component.statistic.basic.build;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.List;

import qrom.component.statistic.QRomStatBaseConfig;
import qrom.component.statistic.basic.log.StatLog;
import qrom.component.statistic.basic.prefs.Logger;
import qrom.component.statistic.basic.prefs.StatisticStringUtils;
import qrom.component.statistic.basic.uri.UriFactory;
import qrom.component.wup.QRomQuaFactory;

public final class BuildConfig {
    private static String appPackageName = BuildInfo.appPackageName;
    private static String qua = BuildInfo.qua;
    private static int initMode = -1;
    private static String romPackageName = null;
    private static List<String> apps = null;

    public static void init(Context context) {
        if (initMode == -1)
            doInit(context);
    }

    private static void doInit(Context context) {
        apps = Logger.getInstalledApps(context);
        romPackageName = Logger.getRomPackage(context);

        if (Logger.getCurrentPackage().equals(getAppPackageName())) {
            initMode = 4;
        } else if ((apps == null) || (apps.isEmpty())) {
            initMode = 3;
            UriFactory.init(context);
            StatLog.logDebug("====QStatisticBuildConfig", "init app uri");
        } else if (getAppPackageName().equals(getRomPackageName())) {
            initMode = 1;
            UriFactory.initRom(context);
            StatLog.logDebug("====QStatisticBuildConfig", "init rom uri");
        } else {
            initMode = 2;
            UriFactory.init(context);
            StatLog.logDebug("====QStatisticBuildConfig", "init app 2 rom uri");
        }
    }

    public static String getRomPackageName() {
        if (romPackageName == null) {
            romPackageName = "";
        }
        return romPackageName;
    }

    public static String getRomServiceName() {
        return "qrom.component.push.core.TCMService";
    }

    private static String getConfigClassName() {
        return "qrom.component.config.QRomStatConfig";
    }

    public static String getQua(Context context) {
        if (context == null) {
            return qua;
        }
        if (TextUtils.isEmpty(qua)) {
            qua = QRomQuaFactory.buildQua(context);
        }
        return qua;
    }

    public static String getAppPackageName() {
        if (TextUtils.isEmpty(appPackageName)) {
            initAppInfo("");
        }
        return appPackageName;
    }

    public static boolean isRomSdkApp(Context context) {
        init(context);
        return initMode == 1;
    }

    public static boolean isApp2Rom(Context context) {
        init(context);
        return initMode == 2;
    }

    public static boolean isAppOnly(Context context) {
        init(context);
        return initMode == 3;
    }

    public static boolean isBuildMatchRom(Context context) {
        init(context);
        return initMode == 4;
    }

    public static boolean isRomAvailable(Context context) {
        init(context);
        return (isRomProcess(context)) && (isApp2Rom(context));
    }

    private static boolean isRomProcess(Context context) {
        boolean result = true;
        if ((getRomPackageName().equals(Logger.getCurrentPackage())) || (Logger.isFrameworkMode())) {
            // 当前进程是平台进程
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    public static int getInitMode() {
        return initMode;
    }

    public static void resetInitMode() {
        initMode = -1;
    }

    private static String loadAppPackageName(String className) {
        try {
            Class<?> clazz = Class.forName(className);
            Object instance = null;
            if (clazz != null) {
                instance = clazz.newInstance();
            }
            String str = "";
            if (instance != null) {
                str = ((QRomStatBaseConfig) instance).getAppPackageName();
            }
            return str;
        } catch (Exception e) {
            return null;
        }
    }

    private static void initAppInfo(String appInfo) {
        appPackageName = loadAppPackageName(getConfigClassName());

        if (StatisticStringUtils.isEmpty(appPackageName)) {
            StatLog.logInfoAlt("====QStatisticBuildConfig",
                    "initAppInfoByAppConfig -> app is not config QRomStatConfig, try rom framework mode");
            appPackageName = loadAppPackageName("qrom.component.config.QRomFrameStatConfig");
        }

        if (StatisticStringUtils.isEmpty(appPackageName)) {
            throw new RuntimeException(
                    "Missing Class qrom.component.config.QRomStatConfig(must implent abstract class QRomStatBaseConfig in package 'qrom.component.statistic'), or is not in rom framework");
        }
    }

    public static void checkBuildInfo(Context context) {
        if (TextUtils.isEmpty(getAppPackageName())) {
            throw new IllegalArgumentException("please check build info is err -> " + getConfigClassName());
        }
    }

    public static Intent createRomIntent() {
        StatLog.logDebug("====QStatisticBuildConfig", "getRomSDKAppPackageName():" + getRomPackageName()
                + ", getRomSDKAppServiceName():" + getRomServiceName());

        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(getRomPackageName(), getRomServiceName());
        intent.setComponent(componentName);
        return intent;
    }
}
