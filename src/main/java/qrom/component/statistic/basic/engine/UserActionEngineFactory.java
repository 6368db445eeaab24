/*
 * Lazily creates one UserActionEngine from the statistics provider's context, returning null until
 * that context exists.
 */
package qrom.component.statistic.basic.engine;

import android.content.Context;

import qrom.component.statistic.basic.StatisticProviderImpl;

public final class UserActionEngineFactory {
    private static UserActionEngine instance = null;

    /**
     * The one engine for StatisticProviderImpl's context; null while the provider has none.
     */
    public static UserActionEngine getInstance() {
        Context context = StatisticProviderImpl.getInstance().getContext();
        if (context == null) {
            return null;
        }
        // The engine is built once from the first non-null context seen and reused afterwards. No
        // lock guards this check.
        if (instance == null) {
            instance = new UserActionEngine(context);
        }
        return instance;
    }
}
