package qrom.component.config;

import qrom.component.statistic.QRomStatBaseConfig;

/**
 * The host app's configuration, as an app that embeds the SDK supplies it.
 */
public class QRomStatConfig extends QRomStatBaseConfig {
    @Override
    public String getAppPackageName() {
        return "qrom.component.statistic";
    }
}
