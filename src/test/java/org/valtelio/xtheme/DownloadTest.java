/*
 * End-to-end tests of the launcher download. A local HttpServer serves 4096 seeded random bytes at
 * LAUNCHER_APK_URL. Tapping the theme screen's download button opens UpdateDialog, which sends an
 * action-only intent to start UpdateService. The test plays the host by starting that service,
 * then pumps the main looper with idleUntil while the download runs on another thread. The cases
 * cover no storage, success, refused connection versus HTTP 404, and hiding, reopening and
 * stopping a download.
 */
package org.valtelio.xtheme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.vslib.core.StoragePaths;
import com.baidu.vslib.update.UpdateDialog;
import com.baidu.vslib.update.UpdateService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.valtelio.xtheme.x00001.R;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private final byte[] apk = new byte[4096];
    /**
     * Holds the server's second half back until released, so a download can be caught at exactly
     * 2048 bytes.
     */
    private final CountDownLatch secondHalf = new CountDownLatch(1);
    private HttpServer server;

    /** Serves the APK at LAUNCHER_APK_URL, or the status alone; the second half waits for secondHalf. */
    private void serve(int status, boolean waitHalfway) throws Exception {
        // The fixed seed gives the same bytes on every run.
        new Random(7).nextBytes(apk);
        URI url = URI.create(LauncherUtils.LAUNCHER_APK_URL);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            // A length of -1 tells HttpServer to send no body, so error statuses return headers
            // only.
            exchange.sendResponseHeaders(status, status == 200 ? apk.length : -1);
            try (OutputStream body = exchange.getResponseBody()) {
                if (status == 200) {
                    body.write(apk, 0, apk.length / 2);
                    // Flushing pushes the first 2048 bytes to the client before any wait, so the
                    // service can report half progress.
                    body.flush();
                    if (waitHalfway) {
                        secondHalf.await();
                    }
                    body.write(apk, apk.length / 2, apk.length / 2);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared.
                Thread.currentThread().interrupt();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Releasing the latch first lets a handler still waiting halfway finish, so its thread
        // does not stay blocked past the test.
        secondHalf.countDown();
        if (server != null) {
            server.stop(0);
        }
    }

    /** Taps the download button on a new theme screen and opens the dialog that it starts. */
    private ActivityController<UpdateDialog> clickDownload() {
        // Building a fresh screen each time means every call sends its own dialog intent.
        XThemeActivityTest.start().get().findViewById(R.id.download).performClick();
        Intent dialog = shadowOf(app).getNextStartedActivity();
        // setup takes the dialog through create, start and resume, so its receivers are
        // registered.
        return Robolectric.buildActivity(UpdateDialog.class, dialog).setup();
    }

    /** The host's part: starts UpdateService from the intent that the dialog sent. */
    private UpdateService startService() {
        Intent intent = shadowOf(app).getNextStartedService();
        // The service is started by action name alone, which ImplicitServiceIntentShadow lets
        // through.
        assertEquals("org.valtelio.xtheme.x00001.UpdateService", intent.getAction());
        return Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // There are at most 1000 rounds of 10 ms. Each round runs the main looper's queued work,
        // such as broadcasts from the download thread. The final assertion fails once about 10 s
        // pass.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void withoutStorageOnlyTheNoticeShows() {
        // Storage is never marked mounted here.
        XThemeActivityTest.start().get().findViewById(R.id.download).performClick();

        assertEquals(app.getString(R.string.sdnotice), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Event "2" is the download statistic, logged only when the dialog actually opens.
        assertEquals(0, XThemeActivityTest.statisticEvents("2"));
    }

    @Test
    public void downloadSavesTheApkAndOpensTheInstaller() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        serve(200, false);
        UpdateDialog dialog = clickDownload().get();
        assertEquals(1, XThemeActivityTest.statisticEvents("2"));

        UpdateService service = startService();
        // The service stops itself when the download ends, so this waits for the whole run.
        idleUntil(() -> shadowOf(service).isStoppedBySelf());

        File file = new File(StoragePaths.launcherDir, "BaiduLauncherEx.apk");
        assertTrue(file.getPath().endsWith("/Baidu/Theme/Launcherex/BaiduLauncherEx.apk"));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        ProgressBar bar = UpdateDialog.getProgressBar(dialog);
        // The bar's maximum is the byte count, while the notification shows a percent.
        assertEquals(4096, bar.getMax());
        assertEquals(4096, bar.getProgress());
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.update_percent)).getText().toString());
        // 4096 bytes is shown as 4096 / 1024 = 4.00 KB on both sides.
        assertEquals("4.00KB/4.00KB", ((TextView) dialog.findViewById(R.id.update_size)).getText().toString());
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(file), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The dialog closes on the service's finish broadcast, not by the user.
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void failuresAreToldApart() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Nothing listens yet: the connection is refused.
        UpdateDialog dialog = clickDownload().get();
        UpdateService service = startService();
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(app.getString(R.string.settings_update_downloading_toast_error_network),
                ShadowToast.getTextOfLatestToast());
        // A network error opens nothing; only the toast reports it.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(dialog.isFinishing());

        serve(404, false);
        // The earlier service stopped itself, so this click starts a new download.
        UpdateDialog dialog404 = clickDownload().get();
        UpdateService service404 = startService();
        idleUntil(() -> shadowOf(service404).isStoppedBySelf());
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // On HTTP 404 the URL is opened in a viewer instead of being downloaded.
        assertEquals(Uri.parse(LauncherUtils.LAUNCHER_APK_URL), browser.getData());
        assertTrue(dialog404.isFinishing());
    }

    @Test
    public void hiddenDownloadGoesOnInANotificationUntilStopped() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        serve(200, true);
        ActivityController<UpdateDialog> dialog = clickDownload();
        UpdateService service = startService();
        // The server is held at half, so progress stays at 2048 of 4096.
        idleUntil(() -> UpdateService.getProgress(service) == 2048);

        // Hiding closes the dialog while the download is unfinished.
        dialog.get().findViewById(R.id.update_hide).performClick();
        assertTrue(dialog.get().isFinishing());
        // Destroying the dialog and then idling delivers the broadcast that shows the
        // notification.
        dialog.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The notification's RemoteViews are inflated into a throwaway parent to read the text.
        // 2048 * 100 / 4096 gives 50.
        TextView percent = notification.contentView.apply(app, new FrameLayout(app))
                .findViewById(R.id.notification_percent);
        assertEquals("50%", percent.getText().toString());
        // Starts without extras, or without an intent, leave the running download alone.
        service.onStartCommand(new Intent(), 0, 2);
        service.onStartCommand(null, 0, 3);

        // Tapping the notification reopens the dialog and hides the notification.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        ActivityController<UpdateDialog> reopened = Robolectric.buildActivity(UpdateDialog.class, tap).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
        // The reopened dialog gets its maximum from the running service, not from a new download.
        assertEquals(4096, UpdateDialog.getProgressBar(reopened.get()).getMax());
        // Back leaves the download unfinished, so the notification returns.
        reopened.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications).size());

        // Download again while the service runs: the same dialog returns, no second download.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, UpdateService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        UpdateDialog again = clickDownload().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
        assertNull(shadowOf(app).getNextStartedService());

        // Stop broadcasts to the service's receiver, which sets the binder's stop flag.
        again.findViewById(R.id.update_stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Releasing the server lets the service read again and see the stop request.
        secondHalf.countDown();
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
        // A stopped download opens no installer.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(again.isFinishing());
        // Only part of the APK reached the file.
        assertTrue(new File(StoragePaths.launcherDir, "BaiduLauncherEx.apk").length() < apk.length);
    }
}
