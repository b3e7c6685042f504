/*
 * Robolectric tests of the application's uncaught-exception handling. When the last recorded
 * restart is just over 300000 ms ago, a crash writes a crash log, schedules an alarm that
 * relaunches XThemeActivity, and exits with status 2. When it is just under, the crash is logged
 * and passed to the handler that was the default before the application installed its own. A last
 * test checks the reported channel and the storage paths that StoragePaths exposes.
 */
package org.valtelio.xtheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Environment;

import com.baidu.vslib.core.RestartPrefs;
import com.baidu.vslib.core.StoragePaths;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {
    private final ThemeApp app = (ThemeApp) RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);

    /**
     * Runs before each test so that external storage counts as mounted, as crashLog reads files
     * under the storage log directory.
     */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The crash log under Baidu/Theme/Log/ that holds the message. */
    private static String crashLog(String message) throws Exception {
        // crashLog scans every file in the log directory and returns the text of the first one
        // containing the message. It requires that file's name to be crash- followed by digits and
        // dashes, ending in .txt, and fails when no file matches.
        assertTrue(StoragePaths.logDir.endsWith("/Baidu/Theme/Log/"));
        for (File log : new File(StoragePaths.logDir).listFiles()) {
            String text = new String(Files.readAllBytes(log.toPath()));
            if (text.contains(message)) {
                assertTrue(log.getName(), log.getName().matches("crash-[-0-9]+\\.txt"));
                return text;
            }
        }
        throw new AssertionError("no crash log holds " + message);
    }

    @Test
    public void crashLongAfterTheLastRestartRelaunchesTheScreen() throws Exception {
        // The last restart is placed 300001 ms back; the next test uses 299000 ms.
        RestartPrefs.getInstance(app).setLastRestartMillis(System.currentTimeMillis() - 300001);
        int[] exitStatus = {-1};
        // Allowing every permission keeps the rest of the test running. checkExit records the
        // status and throws, so System.exit cannot end the JVM. The exception surfaces from
        // uncaughtException into the catch below.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit kept from ending the test's JVM");
            }
        });
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("preview failed"));
            fail("the crash handler did not exit");
        } catch (SecurityException expected) {
        } finally {
            // The manager is removed even on failure, so later tests can exit and run normally.
            System.setSecurityManager(null);
        }

        assertEquals(2, exitStatus[0]);
        // The log holds the stack trace, so the test's own frame appears in it.
        assertTrue(crashLog("preview failed").contains("at org.valtelio.xtheme.CrashTest."));
        PendingIntent relaunch = shadowOf(alarms).getNextScheduledAlarm().operation;
        assertEquals(XThemeActivity.class.getName(),
                shadowOf(relaunch).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void crashSoonAfterARestartGoesToTheEarlierHandler() throws Exception {
        RestartPrefs.getInstance(app).setLastRestartMillis(System.currentTimeMillis() - 299000);
        Throwable[] handled = {null};
        // This lambda becomes the earlier handler that the application's handler wraps.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handled[0] = throwable);
        // The application installs its handler over the one that was the default before it.
        app.onCreate();

        RuntimeException crash = new RuntimeException("crashed again");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        // assertSame shows the very same throwable was forwarded, not a copy or a wrapper.
        assertSame(crash, handled[0]);
        crashLog("crashed again");
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void applicationHandsOnTheFallbackChannelAndKnowsItsPaths() {
        // Robolectric creates the application before the test, so its startup has already written
        // this line to the log tag that statisticEvents also reads.
        assertTrue(ShadowLog.getLogsForTag("mobstat").stream().anyMatch(log -> log.msg.equals("channel 8xXx8")));
        assertTrue(StoragePaths.appDir.endsWith("/Baidu/Theme/"));
        assertEquals(StoragePaths.appDir + "Log/", StoragePaths.logDir);
        assertEquals(StoragePaths.appDir + "Launcherex/", StoragePaths.launcherDir);
        assertEquals("1.0", StoragePaths.versionName);
        assertEquals(1, StoragePaths.versionCode);
    }
}
