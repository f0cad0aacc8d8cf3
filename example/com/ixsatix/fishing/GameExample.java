/*
 * Drives the web view plug-in by hand from standard input, reading one call per line, inside a
 * Robolectric activity and outside the normal test run. main runs play through JUnit. play sets up
 * the singleton WebViewManager on a fresh activity. For each line it issues the call, drains the
 * main looper, then prints the size, position, last loaded page and last evaluated script of the
 * decor view's top child. The manager instance, the activity and the decor view are shared across
 * all lines, so state carries over from one call to the next.
 */
package com.ixsatix.fishing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixsatix.fishing.WebView.JsObject;

import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Plays the game's part: makes each call from standard input, one a line, on the plug-in. Not a test. */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * The exit code is 0 only if play finishes without throwing; a malformed line ends the run
     * with 1.
     */
    public static void main(String[] args) {
        // Turns off Robolectric's pre-instrumented Android jars so it instruments the framework at
        // run time.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.exit(JUnitCore.runClasses(GameExample.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        // Sends log output, including what reaches UnityPlayer.UnitySendMessage, to standard
        // output alongside each reply.
        ShadowLog.stream = System.out;
        WebViewManager manager = WebViewManager.getInstance();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        manager.init(game);
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            Scanner call = new Scanner(in.nextLine());
            // A blank line gives an empty verb that matches nothing, so it only reprints the
            // current state; unknown verbs do the same.
            String verb = call.hasNext() ? call.next() : "";
            // Read before the call so "page" reaches the web view already on top; if none is
            // there, "page" falls through to the report.
            View last = decor.getChildAt(decor.getChildCount() - 1);
            if (verb.equals("show")) {
                // Per the test's layout, "show 10 20 30 40" gives margins top 10, bottom 20, left
                // 30, right 40.
                manager.onShowWebView(call.nextInt(), call.nextInt(), call.nextInt(), call.nextInt());
            } else if (verb.equals("load")) {
                manager.onLoadWebViewUrl(call.next());
            } else if (verb.equals("call")) {
                // Takes the function name, then the rest of the line, trimmed, as its single
                // argument.
                manager.onCallWebViewFunc(call.next(), call.nextLine().trim());
            } else if (verb.equals("page") && last instanceof WebView) {
                ((JsObject) shadowOf((WebView) last).getJavascriptInterface("ULiteWebView")).sendMessage(call.nextLine().trim());
            } else if (verb.equals("close")) {
                manager.onCloseWebView();
            } else if (verb.equals("wechat")) {
                // Builds an explicit intent for a screen in the wxapi package, such as "wechat
                // WXEntryActivity", and resolves it against the manifest.
                Intent intent = new Intent().setClassName(game, "com.ixsatix.fishing.wxapi." + call.next());
                ResolveInfo info = game.getPackageManager().resolveActivity(intent, 0);
                System.out.println("=> " + (info == null ? "not resolved" : "resolved, finished: " + Robolectric.buildActivity(
                        Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).create().get().isFinishing()));
                // Skips the looper drain and web view report, which do not apply to this screen.
                continue;
            }
            // Runs pending main-looper work so the effect of the call is visible before reporting.
            ShadowLooper.idleMainLooper();
            last = decor.getChildAt(decor.getChildCount() - 1);
            System.out.println(!(last instanceof WebView) ? "=> no web view" : "=> web view " + last.getLayoutParams().width + "x"
                    + last.getLayoutParams().height + " at (" + last.getX() + ", " + last.getY() + "), page: " + shadowOf((WebView) last).getLastLoadedUrl()
                    + ", js: " + shadowOf((WebView) last).getLastEvaluatedJavascript());
        }
    }
}
