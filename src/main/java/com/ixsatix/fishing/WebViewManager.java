/*
 * Keeps one shared WebView overlay for the Unity game: it places the view over the activity
 * window, loads URLs into it, calls JavaScript functions in it, closes it, and passes page
 * messages back to Unity. init must be called first to store the activity, since every public
 * operation hands its work to that activity's UI thread. onShowWebView builds and sizes the view
 * only when none exists. URL loads and script calls do nothing until then, and onCloseWebView
 * destroys the view and clears the field so a later show builds a fresh one.
 */
package com.ixsatix.fishing;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ixsatix.fishing.WebView.JsObject;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class WebViewManager {

    /**
     * Tag for most log lines; the WebViewClient callbacks log under "Unity" instead.
     */
    private static final String TAG = "unity";

    /**
     * Created on the first getInstance call and shared from then on.
     */
    private static WebViewManager instance;

    /**
     * Set once by init; later init calls keep the first activity.
     */
    private Activity mActivity;

    /**
     * Null until onShowWebView builds the view, and null again after onCloseWebView.
     */
    private WebView mWebView;

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Builds and configures the view without attaching it to any layout; WebView must be created
     * on the UI thread, so callers run this there.
     */
    public void createWebView() {
        if (mWebView == null) {
            mWebView = new WebView(mActivity);

            WebSettings webSettings = mWebView.getSettings();
            // 是否支持js脚本执行
            webSettings.setJavaScriptEnabled(true);
            // 是否允许js自动弹出窗口
            webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
            // 是否允许访问文件
            webSettings.setAllowFileAccess(true);
            // 是否允许缩放
            webSettings.setSupportZoom(false);
            // 是否显示缩放控件
            webSettings.setBuiltInZoomControls(true);
            // 使用宽视口
            webSettings.setUseWideViewPort(true);
            // 是否支持多窗口
            webSettings.setSupportMultipleWindows(false);
            // 开启本地dom存储功能
            webSettings.setDomStorageEnabled(true);

            // 启用定位
            webSettings.setGeolocationEnabled(true);

            // 缓存
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

            // Exposes a JsObject to page scripts under the global name ULiteWebView.
            mWebView.addJavascriptInterface(new JsObject(), "ULiteWebView");

            // Both overrides only log and defer to the default result, so pages keep navigating
            // inside this view.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.i("Unity", "web view loading url: " + url);
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Log.i("Unity", "web view loading path: " + request.getUrl().getPath());
                    return super.shouldOverrideUrlLoading(view, request);
                }
            });
        }
    }

    public static WebViewManager getInstance() {
        if (instance == null) {
            instance = new WebViewManager();
        }
        return instance;
    }

    /**
     * A second call with another activity is ignored.
     */
    public void init(Activity activity) {
        if (mActivity != null) {
            return;
        }

        mActivity = activity;
    }

    /**
     * Margins are pixels measured in from each screen edge; if a view already exists, the call
     * only logs.
     */
    public void onShowWebView(final int _top, final int _bottom, final int _left, final int _right)
    {
        Log.i(TAG, "show web view:" + _top + "," + _bottom + "," + _left + "," + _right);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null) {
                    createWebView();

                    // 设置WebView的宽度和高度
                    FrameLayout parent = (FrameLayout) mActivity.getWindow().getDecorView();
                    parent.addView(mWebView);
                    // Read after addView, because attaching assigns the default layout params that
                    // are changed below.
                    ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();

                    WindowManager windowManager = mActivity.getWindowManager();
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    // Real metrics include the system bar areas, so the margins count from the
                    // physical screen edges.
                    windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

                    int screenWidth = displayMetrics.widthPixels;
                    int screenHeight = displayMetrics.heightPixels;

                    Log.i(TAG, String.format("webview show screen [w:%d , h:%d]", screenWidth, screenHeight));
                    Log.i(TAG, String.format("webview show screen [T:%d , B:%d , L:%d , R:%d]", _top ,
                            _bottom, _left, _right));

                    // Example: on a 1080x1920 screen with top 100, bottom 200, left 40 and right
                    // 40, the view is 1000x1620 and placed at x=40, y=100.
                    layoutParams.width = screenWidth - _left - _right;
                    layoutParams.height = screenHeight - _top - _bottom;

                    mWebView.setX(_left);
                    mWebView.setY(_top);

                    mWebView.setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * A load requested before any view exists is logged and dropped; after onShowWebView it works
     * because both run on the UI thread in call order.
     */
    public void onLoadWebViewUrl(final String _url) {

        Log.i(TAG, "load web view url:" + _url);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mWebView == null) {
                    Log.e(TAG, "webview is null ");
                    return;
                }

                Log.i(TAG, "webview load url:" + _url);
                mWebView.loadUrl(_url);
            }
        });
    }

    public void onCloseWebView(){
        Log.i(TAG, "close web view");

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    Log.i(TAG, "webView close");
                    FrameLayout parent = (FrameLayout) mActivity.getWindow().getDecorView();
                    parent.removeView(mWebView);
                    // resumeTimers acts on the JavaScript timers of every WebView in the process,
                    // not just this one.
                    mWebView.resumeTimers();
                    mWebView.destroy();
                    // Clearing the field lets the next onShowWebView build a fresh view.
                    mWebView = null;
                }
            }
        });
    }

    public void onCallWebViewFunc(final String _callJsFuncName, final String _callJsParams) {

        Log.i(TAG, "call web view func:" + _callJsFuncName + ", " + _callJsParams);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {

                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG, "webview call:" + _callJsFuncName + ", " + _callJsParams);
                            // The name goes in unchanged, while the parameter is quoted and
                            // escaped as one string argument, e.g. "setScore","10" gives
                            // setScore("10").
                            String javaScript = String.format("%s(%s)",_callJsFuncName, JSONObject.quote(_callJsParams));
                            mWebView.evaluateJavascript(javaScript, null);
                        }
                    });
                }
            }
        });
    }

    /**
     * The close message must match exactly; the close is queued on the UI thread, so Unity may get
     * the message before the view is removed.
     */
    public void onReceiveWebViewMsg(String message) {
        Log.i(TAG, "receive web view message: " + message);

        // 自动关闭webview
        if(message.equals("umessage://close")) {
            onCloseWebView();
        }

        // Every message, including the close message, reaches the GameMain object's
        // OnReceiveWebViewMessage unchanged.
        UnityPlayer.UnitySendMessage("GameMain","OnReceiveWebViewMessage",message);
    }
}
