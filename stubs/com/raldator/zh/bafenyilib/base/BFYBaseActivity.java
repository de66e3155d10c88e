/*
 * Stand-in for the maker's base Activity, which can't be had here: a plain Activity.
 */
package com.raldator.zh.bafenyilib.base;

import android.app.Activity;

public class BFYBaseActivity extends Activity {
}
