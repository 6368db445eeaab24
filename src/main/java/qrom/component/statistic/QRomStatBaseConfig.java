package qrom.component.statistic;

/**
 * @Description Description: 配置基类，注意需要要getAppPackageName方法返回本app的包名
 */
public abstract class QRomStatBaseConfig {
    /**
     * @Description 返回业务线的包名
     */
    public abstract String getAppPackageName();

    /**
     * @Description 返回业务线的版本，默认返回null
     */
    @Deprecated
    public String getAppVersion() {
        // Subclasses that do not override this report a null version.
        return null;
    }
}
