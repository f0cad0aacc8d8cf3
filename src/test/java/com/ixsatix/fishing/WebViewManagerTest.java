/*
 * Checks WebViewManager under Robolectric. Each test builds a fresh activity through decor(), and
 * most then open a web view through show(), with main-looper drains making the queued work
 * visible. The tests cover layout, the JavaScript bridge, page loading, script calls, page
 * messages, closing, and the manifest entries for the WeChat screens. The manager is a singleton
 * shared by every test, so close() removes any open web view after each one to keep tests
 * independent.
 */
package com.ixsatix.fishing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixsatix.fishing.WebView.JsObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WebViewManagerTest {

    /**
     * The same instance across tests, which is why teardown must close the web view.
     */
    private final WebViewManager manager = WebViewManager.getInstance();

    @After
    public void close() {
        // Idling afterwards lets the close take effect before the next test reuses the manager.
        manager.onCloseWebView();
        idleMainLooper();
    }

    private ViewGroup decor() {
        // Re-initialises the singleton with a new activity each time, so nothing from an earlier
        // test's activity is reused.
        manager.init(Robolectric.buildActivity(Activity.class).setup().get());
        return (ViewGroup) manager.getActivity().getWindow().getDecorView();
    }

    private WebView show() {
        ViewGroup decor = decor();
        manager.onShowWebView(10, 20, 30, 40);
        idleMainLooper();
        // The newest decor child is taken as the web view just added.
        return (WebView) decor.getChildAt(decor.getChildCount() - 1);
    }

    @Test
    public void showsWebViewOverGameLessMargins() {
        WebView webView = show();
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webView).getJavascriptInterface("ULiteWebView") instanceof JsObject);
        // The decor here is 320 by 470, so the width drops the left and right margins: 320 - 30 -
        // 40 = 250.
        assertEquals(320 - 30 - 40, webView.getLayoutParams().width);
        // Height drops the top and bottom margins: 470 - 10 - 20 = 440. The web view sits at the
        // left margin (x 30) and the top margin (y 10).
        assertEquals(470 - 10 - 20, webView.getLayoutParams().height);
        assertEquals(30f, webView.getX(), 0f);
        assertEquals(10f, webView.getY(), 0f);
    }

    @Test
    public void loadsPageOnlyIntoShownWebView() {
        decor();
        manager.onLoadWebViewUrl("https://a.io/");
        idleMainLooper();
        // Before any web view exists, a load is not applied and is logged under tag "unity"; the
        // check reads the second entry, index 1.
        assertEquals("webview is null ", ShadowLog.getLogsForTag("unity").get(1).msg);
        WebView webView = show();
        manager.onLoadWebViewUrl("https://a.io/");
        idleMainLooper();
        assertEquals("https://a.io/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void callsPageFunction() {
        WebView webView = show();
        // The argument holds a quote, a backslash and a newline, so escaping can be checked.
        manager.onCallWebViewFunc("onPay", "a\"b\\c\nd");
        idleMainLooper();
        // Each is escaped for a JavaScript string literal: the quote becomes \", the backslash \\
        // and the newline \n, wrapped as onPay("...").
        assertEquals("onPay(\"a\\\"b\\\\c\\nd\")", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void pageMessageGoesToGameAndCloseMessageCloses() {
        WebView webView = show();
        JsObject page = (JsObject) shadowOf(webView).getJavascriptInterface("ULiteWebView");
        page.sendMessage("hello");
        idleMainLooper();
        // An ordinary message is forwarded to GameMain's OnReceiveWebViewMessage and leaves the
        // web view open.
        assertEquals("GameMain.OnReceiveWebViewMessage: hello", ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
        assertNotNull(webView.getParent());
        // This reserved message closes the web view instead of being forwarded.
        page.sendMessage("umessage://close");
        idleMainLooper();
        assertNull(webView.getParent());
    }

    @Test
    public void closesWebView() {
        WebView webView = show();
        manager.onCloseWebView();
        idleMainLooper();
        assertNull(webView.getParent());
        // Closing both detaches the view and destroys it.
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void weChatStartsSignInAndPaymentCallbacks() throws Exception {
        decor();
        for (String screen : new String[] {"WXEntryActivity", "WXPayEntryActivity"}) {
            Intent intent = new Intent().setClassName(manager.getActivity(), "com.ixsatix.fishing.wxapi." + screen);
            ResolveInfo info = manager.getActivity().getPackageManager().resolveActivity(intent, 0);
            // Both screens must be exported, so another app can start them.
            assertTrue(info.activityInfo.exported);
            Class<? extends Activity> screenClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            // Creating each screen from its resolved class shows that it finishes at once.
            assertTrue(Robolectric.buildActivity(screenClass, intent).create().get().isFinishing());
        }
    }
}
