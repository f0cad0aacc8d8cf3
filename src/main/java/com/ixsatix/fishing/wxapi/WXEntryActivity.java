/*
 * Adds nothing to QGWXEntryActivity and inherits all of its behavior.
 */
package com.ixsatix.fishing.wxapi;

import com.quickgamesdk.activity.QGWXEntryActivity;

public class WXEntryActivity extends QGWXEntryActivity {

}
