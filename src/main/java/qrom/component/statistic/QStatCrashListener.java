package qrom.component.statistic;

/**
 * @Description 崩溃信息回调接口，需要业务结合剩余空间大小判断是否保留本崩溃信息
 */
public abstract class QStatCrashListener {
    /**
     * 本接口为同步调用
     * @Description 崩溃保存事件，崩溃发生时调用
     * @param isNativeCrash：true表示为native崩溃，false表示java崩溃
     * @param packageName：崩溃所属包名
     * @param packageVersion：崩溃所属包版本信息
     * @param packageProsess：崩溃所属进程名
     * @param crashType：崩溃类型
     * @param crashTime : 崩溃发生的时间
     * @param stacks：堆栈信息
     * @param crashInfo：崩溃信息
     * @param extraData：附加信息
     */
    public abstract boolean onCrashSaving(boolean isNativeCrash,
                                          String packageName,
                                          String packageVersion,
                                          String packageProsess,
                                          int crashType,
                                          long crashTime,
                                          String stacks,
                                          String crashInfo,
                                          String extraData);

    /**
     * 需要保证接口的可恢复性
     * @Description 崩溃处理开始事件，发生crash后调用该接口
     */
    public abstract void onCrashHandleStart();

    /**
     * 需要保证接口的可恢复性
     */
    public abstract boolean onCrashHandleEnd();
}
