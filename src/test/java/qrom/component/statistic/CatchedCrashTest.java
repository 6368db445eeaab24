/*
 * Records one caught IOException through recordCatchedCrash and reads the stored crash record back
 * as UTF-8 text to check its wrapped form.
 */
package qrom.component.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qrom.component.statistic.basic.crash.CrashReporter;

/**
 * recordCatchedCrash hands the exception, wrapped, to the crash recorder with its tag and
 * extra bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class CatchedCrashTest {

    @Test
    public void caughtExceptionIsRecordedWrapped() throws Exception {
        Context ctx = TestSupport.context();
        // Null listener: no crash callbacks are needed here.
        CrashSupport.init(null);

        QStatExecutor.recordCatchedCrash(new IOException("disk full"), "save",
                "size=0".getBytes(StandardCharsets.UTF_8));

        // Exactly one record is stored for the one call.
        assertEquals(1, CrashReporter.countCrashRecords(ctx));
        String record = new String(CrashReporter.getCrashRecords(ctx), StandardCharsets.UTF_8);
        // The record names the wrapping RuntimeException with message CatchedExcetpion, spelled as
        // the SDK writes it. The tag and extra bytes appear as text lines.
        assertTrue(record, record.contains("tag: save\ntype: java.lang.RuntimeException\nmessage: CatchedExcetpion\n"
                + "extra: size=0\n"));
        // The original exception survives in the record's cause chain.
        assertTrue(record, record.contains("Caused by: java.io.IOException: disk full"));
    }
}
