/*
 * Makes the native crash library file available for system-installed apps and classifies how the
 * app is installed. CrashReporter.initNativeCrash calls getAppInstallType first and calls
 * ensureNativeLib only for type 1. installLibrary returns at once if the file is already in
 * files/libs. Otherwise copySoFromApk opens the app's own APK as a JarFile and streams the
 * lib/armeabi entry out in 2048-byte chunks. If a copy fails after creating the file, the partial
 * file is deleted.
 */
package qrom.component.statistic.basic.crash;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import qrom.component.statistic.basic.build.BuildConfig;
import qrom.component.statistic.basic.log.StatLog;

public final class NativeLibLoader {

    public static final boolean ensureNativeLib(Context context) {
        // Uses the same file name that CrashReporter expects under files/libs.
        return installLibrary(context, "libNativeRQDTMS_1_8_3.so");
    }

    /**
     * files/libs下已存在该so则直接返回，否则从apk的lib/armeabi中拷贝过去
     */
    private static final boolean installLibrary(Context context, String libName) {

        if ((context == null) || TextUtils.isEmpty(libName)) {
            return false;
        }

        // For a files dir F this gives F/libs/libNativeRQDTMS_1_8_3.so.
        String libDir = context.getFilesDir() + File.separator + "libs";
        String localName = libDir + File.separator + libName;
        try {
            File theFile = new File(localName);
            // An existing file is returned as-is, without checking its size or content.
            if (theFile.exists()) {
                StatLog.logDebug("QRomLoadLibrary", "lib for system, so is exists!");
                return true;
            }
            boolean flag = copySoFromApk(context, libName, libDir);
            StatLog.logDebug("QRomLoadLibrary", new StringBuilder().append("flag:").append(flag).toString());
            // Deleting a partly written file means the exists check above will not accept it on
            // the next call.
            if (!flag && theFile.exists()) {
                theFile.delete();
            }
            return flag;
        } catch (Exception e) {
            StatLog.logWarn("QRomLoadLibrary", new StringBuilder().append("error message: ").append(e.getMessage()).toString());
        }
        return false;
    }

    /**
     * Returns -1 for a null context, 0 for an app beside a ROM app, 1 if the system flag is set,
     * and 2 otherwise. A failed package lookup also gives 2.
     */
    public static final int getAppInstallType(Context context) {

        if (context == null) {
            return -1;
        }

        // Checked before the package lookup, so App2Rom gives 0 even when the system flag is set.
        if (BuildConfig.isApp2Rom(context)) {
            return 0;
        }

        // 系统应用返回1，其余返回2
        int appInstallLocation = 2;
        try
        {
            PackageManager pm = context.getPackageManager();
            // The flag is read from the package named by BuildConfig.getAppPackageName(), not
            // necessarily context's own package.
            PackageInfo pi = pm.getPackageInfo(BuildConfig.getAppPackageName(), 0);
            if (pi != null) {
                // FLAG_SYSTEM is a single bit, so the masked value is either 0 or positive.
                if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                    appInstallLocation = 1;
                }
            }
        } catch (Exception e) {
            StatLog.logWarn("QRomLoadLibrary", e.getMessage());
        }
        return appInstallLocation;
    }

    /**
     * Returns true only when the APK holds the entry and the whole stream was written and flushed
     * without an exception; errors while closing do not change the result.
     */
    private static boolean copySoFromApk(Context context, String libName,
                                         String desDirPath) {
        boolean flag = false;
        InputStream is = null;
        FileOutputStream os = null;
        JarFile jarFile = null;
        try {
            File desDir = new File(desDirPath);
            if (!desDir.exists()) {
                // A failed mkdirs is not checked here; it surfaces as an exception from
                // FileOutputStream, which the catch turns into false.
                desDir.mkdirs();
            }
            File desfileTemp = new File(desDir, libName);
            // 1.获取apk包的信息
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pi == null)
                return false;
            String apkPath = pi.applicationInfo.publicSourceDir; // dir name of this apk

            StatLog.logDebug("QRomLoadLibrary", new StringBuilder().append("apkPath:").append(apkPath).toString());

            // 2.获得apk包
            jarFile = new JarFile(new File(apkPath));
            StringBuilder apklibNameBuffer = new StringBuilder();
            // On Android File.separator is '/', which matches how jar entry names are written.
            apklibNameBuffer.append("lib").append(File.separator).append("armeabi")
                    .append(File.separator).append(libName);
            JarEntry apklibPath = jarFile.getJarEntry(apklibNameBuffer.toString());
            if (apklibPath != null) {
                // 3.获取apk包内的so的输入流
                is = jarFile.getInputStream(apklibPath);
                os = new FileOutputStream(desfileTemp);
                byte[] bs = new byte[2048];
                int length;
                // read returns -1 at end of stream, and only the bytes read are written, so the
                // last short chunk is not padded.
                while ((length = is.read(bs)) != -1) {
                    os.write(bs, 0, length);
                }
                os.flush();
                flag = true;
            } else {
                StatLog.logDebug("QRomLoadLibrary", "LibraryLoader tryCopySo package not contain so");
                StatLog.logStatWarn("其他: ", "应用开启了Native层Crash上报但未配置libNativeRQDTMS_1_8_3.so, 请在工程lib/armeabi/目录下配置该SO!");
            }
        } catch (Exception e) {
            StatLog.logWarnException("QRomLoadLibrary", e);
        } finally

        {
            // Stream close failures are only printed and leave flag unchanged.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
                if (jarFile != null) {
                    jarFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }
}
