/*
 * Receives page messages through the JavaScript bridge and hands each to the WebViewManager
 * singleton.
 */
package com.ixsatix.fishing.WebView;

import android.webkit.JavascriptInterface;

import com.ixsatix.fishing.WebViewManager;

public class JsObject {

    @JavascriptInterface
    public void sendMessage(String message) {
        WebViewManager.getInstance().onReceiveWebViewMsg(message);
    }
}
