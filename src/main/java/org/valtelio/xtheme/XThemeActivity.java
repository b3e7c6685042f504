/*
 * Shows theme previews as gallery pages with a row of dot indicators, and a button whose text and
 * action depend on whether the launcher is installed. onCreate inflates the layout and calls
 * initViews, which ties each dot to a page index. Gallery page changes and dot clicks both go
 * through setCurrentPage. onResume sets launcherInstalled for DownloadClickListener, and Back
 * posts ExitToLauncherTask.
 */
package org.valtelio.xtheme;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.vslib.app.BaseActivity;

import org.valtelio.xtheme.x00001.R;

@SuppressWarnings("deprecation")
public class XThemeActivity extends BaseActivity implements
        View.OnClickListener, PageSelectListener {

    private ScrollView gallery;
    private Button downloadButton;
    private ImageView dotIndicators[];
    private TitleBar titleBar;
    /**
     * Package-private so DownloadClickListener can read it; it stays false until onResume finds
     * the launcher.
     */
    boolean launcherInstalled;
    private int pageCount;
    private int currentPage;

    private final String statId = "1";
    private final String statKey = "2";

    private void initViews() {
        gallery = (ScrollView) findViewById(R.id.preview_gallery);
        downloadButton = (Button) findViewById(R.id.download);
        downloadButton
                .setOnClickListener(new DownloadClickListener(this));

        LinearLayout previewDotsLayout = (LinearLayout) findViewById(R.id.dot_flag);
        // Needs at least one gallery child and at least as many children in dot_flag, since dot i
        // is taken by the same index and dot 0 is used below.
        pageCount = gallery.getChildCount();
        dotIndicators = new ImageView[pageCount];

        for (int i = 0; i < pageCount; i++) {
            dotIndicators[i] = (ImageView) previewDotsLayout.getChildAt(i);
            dotIndicators[i].setEnabled(true);
            dotIndicators[i].setOnClickListener(this);
            // The boxed index is read back in onClick to pick the page.
            dotIndicators[i].setTag(i);
        }
        currentPage = 0;
        dotIndicators[currentPage]
                .setImageResource(R.drawable.dot_selected);
        dotIndicators[currentPage].setEnabled(false);
        gallery.setPageSelectListener(this);
    }

    private void setCurrentPage(int page) {
        // Out-of-range or unchanged pages are ignored. Example with 3 pages, on page 0, moving to
        // page 2: dot 0 goes normal and clickable, dot 2 goes selected and disabled, so the
        // current dot ignores clicks.
        if (page >= 0 && page <= pageCount - 1 && currentPage != page) {
            dotIndicators[currentPage]
                    .setImageResource(R.drawable.dot_normal);
            dotIndicators[page].setImageResource(R.drawable.dot_selected);

            dotIndicators[currentPage].setEnabled(true);
            dotIndicators[page].setEnabled(false);

            currentPage = page;
        }
    }

    @Override
    public final void onPageSelected(int page) {
        setCurrentPage(page);
    }

    @Override
    public void onClick(View view) {
        int page = (Integer) view.getTag();
        setCurrentPage(page);
        // If the gallery reports this page back through onPageSelected, setCurrentPage sees it
        // unchanged and does nothing.
        gallery.scrollToPage(page);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.main);

        titleBar = (TitleBar) findViewById(R.id.logo);
        titleBar.setVisibility(View.VISIBLE);

        try {
            // Report the first launch to statistics only once
            SharedPreferences pre = PreferenceManager
                    .getDefaultSharedPreferences(this);
            // The default true marks a run before the flag was stored; writing false keeps the
            // block from running again.
            boolean isFirst = pre.getBoolean("activity", true);
            if (isFirst) {
                com.baidu.mobstat.b.a(this, statId, this.getString(R.string.app_name)
                        + ":" + this.getPackageName());
                SharedPreferences.Editor editor = pre.edit();
                editor.putBoolean("activity", false);
                editor.commit();
            }
        } catch (Exception e) {

        }

        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            com.baidu.vslib.core.Utils.postToMain(new ExitToLauncherTask(this));
            // Returning true consumes Back so the default handling is skipped; the posted task
            // finishes the activity instead.
            return true;
        }
        return super.onKeyDown(keyCode, keyevent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so returning after installing the launcher switches the button
        // to setwallpaper.
        if (LauncherUtils.isLauncherInstalled(this)) {
            // setWallpaper
            launcherInstalled = true;
            downloadButton.setText(R.string.setwallpaper);
        } else {
            // download
            launcherInstalled = false;
            downloadButton.setText(R.string.download);
        }

    }
}
