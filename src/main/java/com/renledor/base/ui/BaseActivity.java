package com.renledor.base.ui;

import android.app.Activity;

/**
 * The base of the app's screens.
 */
public class BaseActivity extends Activity {
}
