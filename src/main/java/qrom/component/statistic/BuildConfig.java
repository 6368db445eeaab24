package qrom.component.statistic;

/**
 * 自动生成的编译配置文件
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
