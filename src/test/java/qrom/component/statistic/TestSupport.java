package qrom.component.statistic;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * Waits for the SDK's worker threads and reads its database as the tests need.
 */
final class TestSupport {
    private TestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper and polls until the condition holds, failing after ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    /** The data column of the rows with the given key, in id order. */
    static List<String> data(String table, String key) {
        return column(table, key, "data");
    }

    /** The given column (or SQL expression) of the rows with the given key, in id order. */
    static List<String> column(String table, String key, String column) {
        return FrameworkSupport.rows(context().getDatabasePath("qstatistic_database.db").getPath(),
                table, column, "key=?", key);
    }

    /**
     * Waits (up to 20 s) until the SDK's StatisticTimer thread has run every message that is due,
     * including those its handlers post meanwhile, or until the thread has quit.
     */
    static void settle() throws Exception {
        Looper looper = qrom.component.statistic.basic.StatisticTimer.getInstance().getLooper();
        long end = System.nanoTime() + 20_000_000_000L;
        boolean[] idle = {false};
        while (looper != null && !idle[0]) {
            java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            new android.os.Handler(looper).post(() -> {
                idle[0] = Looper.myQueue().isIdle();
                done.countDown();
            });
            while (!done.await(20, java.util.concurrent.TimeUnit.MILLISECONDS)) {
                if (!looper.getThread().isAlive()) {
                    return;
                }
                if (System.nanoTime() > end) {
                    throw new AssertionError("worker busy");
                }
            }
        }
    }

    /** Inits the SDK (app-only here) and waits until its first init has run: getTmsVersion answers. */
    static void initAppOnly() throws Exception {
        QStatExecutor.init(context());
        waitFor(() -> QStatExecutor.getTmsVersion() != null);
    }
}
