package com.baidu.vslib.app;

import android.app.Activity;

/**
 * The base class of the activities of apps built on this library.
 */
public class BaseActivity extends Activity {
}
