package qrom.component.statistic.basic.engine;

import android.content.Context;
import android.text.TextUtils;

import qrom.component.statistic.basic.beacon.BeaconLog;
import qrom.component.statistic.basic.log.StatLog;
import qrom.component.statistic.basic.prefs.PhoneUtils;

/**
 * The QIMEI engine of a ROM build: it hands out the device's QIMEI.
 */
public final class UserActionEngine {
    private final Context context;

    UserActionEngine(Context context) {
        this.context = context;
    }

    /**
     * The device QIMEI, or null when it cannot be read.
     */
    public final String getQimei() {
        String qimei = PhoneUtils.getImei(context);
        if (TextUtils.isEmpty(qimei)) {
            return null;
        }
        if (BeaconLog.isEnabled()) {
            StatLog.logInfo("QStatUserActionEngine", "QIMEI:" + qimei);
        }
        return qimei;
    }
}
