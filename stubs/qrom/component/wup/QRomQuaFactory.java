// Stand-in for the outside QUA builder (no registry serves it): a readable app identity string
// of this project's own format, written from its caller (BuildConfig.getQua).
package qrom.component.wup;

import android.content.Context;
import android.content.pm.PackageInfo;

public final class QRomQuaFactory {

    private QRomQuaFactory() {
    }

    /**
     * "packageName_versionName_versionCode". Never throws: falls back to the package name, or ""
     * when even that is unavailable.
     */
    public static String buildQua(Context context) {
        String pkg = "";
        try {
            pkg = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
            return pkg + "_" + info.versionName + "_" + info.versionCode;
        } catch (Exception e) {
            return pkg == null ? "" : pkg;
        }
    }
}
