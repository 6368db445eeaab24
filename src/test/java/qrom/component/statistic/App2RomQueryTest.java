/*
 * Starts App2RomEngine with a fake ROM app installed and checks that reporting, the QIMEI and the
 * TMS version are all answered by that app's provider.
 */
package qrom.component.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qrom.component.statistic.app2rom.App2RomEngine;

/** Mode 2: the ROM app's provider reports and answers QIMEI and TMS version. */
@RunWith(RobolectricTestRunner.class)
public class App2RomQueryTest {

    @Test
    public void romProviderReportsAndAnswers() throws Exception {
        RomDevice.RomProvider rom = RomDevice.installRomApp();
        RomDevice.start(App2RomEngine.class);

        // The report call must return 0, and the provider must have logged a reportAllData call.
        assertEquals(0, QStatExecutor.reportAllStatDatasWithReturn());
        assertTrue(rom.calls.contains("reportAllData"));
        assertEquals("ROM_QIMEI", QStatExecutor.getQIMEI());
        assertEquals("9.9.9.9", QStatExecutor.getTmsVersion());
    }
}
