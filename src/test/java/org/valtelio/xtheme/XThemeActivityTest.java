/*
 * Robolectric tests of the theme preview screen. They cover opening it from the launcher intent,
 * and moving the gallery by swipes and dot taps. They check that the button switches between
 * download and set wallpaper depending on whether the launcher package is installed. They also
 * cover applying a theme by broadcast before opening the launcher, the back key, and title
 * truncation. start, installLauncher and statisticEvents are shared with DownloadTest.
 */
package org.valtelio.xtheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.valtelio.xtheme.x00001.R;

@RunWith(RobolectricTestRunner.class)
public class XThemeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the screen from the launcher intent that the manifest declares. */
    static ActivityController<XThemeActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Building from the manifest's launch intent also checks that the manifest points at
        // XThemeActivity.
        assertEquals(XThemeActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(XThemeActivity.class, launch).setup();
    }

    /**
     * Registers a package under the name LauncherUtils.isLauncherInstalled looks up, so that check
     * returns true.
     */
    static void installLauncher() {
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "com.baidu.launcherex";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(launcher);
    }

    private static void idleFor(long millis) {
        // Advancing the main looper's clock runs delayed posts and the gallery's settle animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void drag(View view, float fromX, float toX) {
        // The events span 200 ms, giving the velocity tracker a time span. The release shares the
        // last move's time and place.
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, toX, y, 0));
        // The idle lets the settle animation reach its page before any assertion.
        idleFor(1000);
    }

    private static void tap(View view) {
        // A drag with the same start and end moves nothing and acts as a click on a dot.
        drag(view, view.getWidth() / 2f, view.getWidth() / 2f);
    }

    private static ImageView dot(Activity activity, int page) {
        return (ImageView) ((LinearLayout) activity.findViewById(R.id.dot_flag)).getChildAt(page);
    }

    private static void assertCurrentPage(Activity activity, int page) {
        ScrollView gallery = activity.findViewById(R.id.preview_gallery);
        // After settling, scrollX is exactly page * width.
        assertEquals(page * gallery.getWidth(), gallery.getScrollX());
        for (int i = 0; i < gallery.getChildCount(); i++) {
            int drawable = shadowOf(dot(activity, i).getDrawable()).getCreatedFromResId();
            assertEquals(i == page ? R.drawable.dot_selected : R.drawable.dot_normal, drawable);
            // Only the current page's dot is disabled, so a tap on it does nothing.
            assertEquals(i != page, dot(activity, i).isEnabled());
        }
    }

    static int statisticEvents(String event) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mobstat")) {
            // The trailing space keeps event "1" from also counting "10".
            count += item.msg.startsWith("event " + event + " ") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void screenOpensFromTheLauncherIntent() {
        ActivityController<XThemeActivity> controller = start();
        XThemeActivity activity = controller.get();

        assertTrue(activity.getApplication() instanceof ThemeApp);
        TitleBar titleBar = activity.findViewById(R.id.logo);
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        assertEquals("XTheme", titleBar.getTitle());
        ScrollView gallery = activity.findViewById(R.id.preview_gallery);
        assertEquals(3, gallery.getChildCount());
        assertTrue(gallery.getWidth() > 0);
        assertCurrentPage(activity, 0);
        Button button = activity.findViewById(R.id.download);
        assertEquals(activity.getString(R.string.download), button.getText().toString());
        assertEquals(1, statisticEvents("1"));

        installLauncher();
        // pause and resume make the screen look for the launcher again.
        controller.pause().resume();
        assertEquals(activity.getString(R.string.setwallpaper), button.getText().toString());

        // A second launch must not report the first-launch event again.
        start();
        assertEquals("only the first launch is reported", 1, statisticEvents("1"));
    }

    @Test
    public void swipesAndDotTapsMoveBetweenPages() {
        XThemeActivity activity = start().get();
        ScrollView gallery = activity.findViewById(R.id.preview_gallery);

        // The drag leaves scrollX at 0.6 width. This rounds to page 1 as (0.6w + 0.5w) / w, and a
        // leftward fling also gives currentPage + 1 = 1.
        drag(gallery, gallery.getWidth() * 0.8f, gallery.getWidth() * 0.2f);
        assertCurrentPage(activity, 1);

        tap(dot(activity, 2));
        assertCurrentPage(activity, 2);

        drag(gallery, gallery.getWidth() * 0.2f, gallery.getWidth() * 0.8f);
        assertCurrentPage(activity, 1);
    }

    @Test
    public void currentDotAndPagesOutOfRangeChangeNothing() {
        XThemeActivity activity = start().get();
        ScrollView gallery = activity.findViewById(R.id.preview_gallery);

        // Dragging right from page 0 leaves scrollX at -0.6 width. (-0.6w + 0.5w) / w truncates to
        // 0, and a fling to -1 is clamped to 0.
        drag(gallery, gallery.getWidth() * 0.2f, gallery.getWidth() * 0.8f);
        assertCurrentPage(activity, 0);

        tap(dot(activity, 0));
        activity.onPageSelected(-1);
        // Indexes outside the three pages must leave the gallery on page 0.
        activity.onPageSelected(3);
        assertCurrentPage(activity, 0);
    }

    @Test
    public void setAppliesTheThemeAndOpensTheLauncher() {
        installLauncher();
        XThemeActivity activity = start().get();

        activity.findViewById(R.id.download).performClick();

        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.baidu.launcherex.changetheme", broadcast.getAction());
        assertEquals("org.valtelio.xtheme.x00001", broadcast.getStringExtra("theme_package_name"));
        assertEquals("Setting theme: XTheme", ShadowToast.getTextOfLatestToast());
        // The launcher is not opened at once; it opens only after the delay that idleFor covers.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        idleFor(1000);
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals("com.baidu.launcherex.app.BaiduLauncher", launcher.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFinishesWithOkAndOpensTheLauncherOnlyWhenInstalled() {
        XThemeActivity activity = start().get();
        // Keys other than back are not consumed and do not close the screen.
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        idleFor(100);
        assertFalse(activity.isFinishing());

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idleFor(100);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Without the launcher installed, back opens nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        installLauncher();
        activity = start().get();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleFor(100);
        assertEquals("com.baidu.launcherex", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longTitlesAreCutAfterTwelveCharacters() {
        TitleBar titleBar = start().get().findViewById(R.id.logo);
        titleBar.setTitle("Twelve chars");
        assertEquals("Twelve chars", titleBar.getTitle());
        // A 13-character title keeps its first 11 characters plus "...".
        titleBar.setTitle("Thirteen char");
        assertEquals("Thirteen ch...", titleBar.getTitle());
    }
}
