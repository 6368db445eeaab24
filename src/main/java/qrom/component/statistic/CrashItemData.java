/*
 * Holds one crash record as an app package name, an app version and the raw crash bytes. Each
 * field is set and read through plain accessors that do no checks and return the stored references
 * directly.
 */
package qrom.component.statistic;

public class CrashItemData {
    private String appPkg;
    private String appVer;
    /**
     * Stays null until setData is called, so getData can return null.
     */
    private byte[] data = null;

    /**
     * 崩溃数据的app包名
     */
    public String getAppPkg() {
        return appPkg;
    }

    /**
     * 崩溃数据的app包名
     */
    public void setAppPkg(String appPkg) {
        this.appPkg = appPkg;
    }

    /**
     * 崩溃数据的app版本
     */
    public String getAppVer() {
        return appVer;
    }

    /**
     * 崩溃数据的app版本
     */
    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    /**
     * 崩溃数据的内容
     */
    public byte[] getData() {
        return data;
    }

    /**
     * 崩溃数据的内容
     */
    public void setData(byte[] data) {
        this.data = data;
    }
}
