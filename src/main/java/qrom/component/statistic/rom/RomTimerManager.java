package qrom.component.statistic.rom;

import android.content.Context;
import android.os.Message;

import qrom.component.statistic.basic.QStatisticBaseEngine;
import qrom.component.statistic.basic.StatisticProviderImpl;
import qrom.component.statistic.basic.log.StatLog;
import qrom.component.statistic.basic.report.TimerManager;
import qrom.component.statistic.basic.prefs.StatisticSharePreference;

public final class RomTimerManager extends TimerManager {

    /**
     * Constructor
     *
     * @param engine QStatisticBaseEngine
     */
    public RomTimerManager(final QStatisticBaseEngine engine) {
        super(engine);
        tag = "QStatisticRomTimerManager";
    }

    @Override
    protected final void onStart(final Context context) {
        super.onStart(context);
        // Schedules message 3 from the last successful report time.
        scheduleMaxPeriodReport();
    }

    @Override
    public final void onReset() {
        // Without a handler, nothing is scheduled.
        if (null == handler) {
            return;
        }

        StatLog.logInfoAlt(tag, "resetReportTimer ->  need REPORT_SUCESS_PERIOD_MAX_TIME ");
        // Removing first keeps a single pending message 3. 86400000 ms is 24 hours.
        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, 86400000L);
    }

    private boolean scheduleMaxPeriodReport() {
        if (null == handler) {
            return false;
        }

        // Never reported: wait the full 24 h. More than 24 h apart in either direction: fire after
        // 5 s. Otherwise the delay is what is left of 24 h after the absolute gap; last success
        // 20 h ago fires in 4 h.
        final long lastReportSuccTime =
            StatisticSharePreference.getLastReportSuccessTime(StatisticProviderImpl.getInstance().getContext());
        long delay = System.currentTimeMillis() - lastReportSuccTime;
        if (lastReportSuccTime == 0) {
            delay = 86400000L;
        } else if (delay > 86400000L || delay < -86400000L) {
            StatLog.logInfoAlt(tag, "checkReportTimeoutForMaxPeriod ->  need report");
            delay = 5 * 1000;
        } else {
            if (delay < 0) {
                delay = 0 - delay;
            }
            delay = 86400000L - delay;

            StatLog.logInfoAlt(tag, "checkReportTimeoutForMaxPeriod -> don't need report ");
        }

        StatLog.logInfoAlt(tag, "checkReportTimeoutForMaxPeriod -> report, delay = " + delay);
        return handler.sendEmptyMessageDelayed(3, delay);
    }

    @Override
    public final boolean handleMessage(final Message msg) {
        StatLog.logInfoAlt(tag, "handleMessage -> msgType = " + msg.what);
        if (super.handleMessage(msg)) {
            StatLog.logInfoAlt(tag, "handleMessage -> super handle = " + msg.what);
            return true;
        }

        switch (msg.what) {
        // Message 3 only asks the engine to report. The next message 3 is queued by onReset or
        // scheduleMaxPeriodReport, not here.
        case 3:
            if (engine != null) {
                engine.reportData();
            }
            StatLog.logInfoAlt(tag, "时间到，上报数据");
            return true;

        default:
            break;
        }
        return false;
    }
}
