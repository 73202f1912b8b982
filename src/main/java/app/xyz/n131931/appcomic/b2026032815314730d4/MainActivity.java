/*
 * Hosts the app's web content in the Capacitor bridge WebView and keeps navigation inside that one
 * view. onCreate adjusts the WebView settings and installs two clients. The view client sends link
 * navigations through handleUri and re-runs injectNoJumpScript after each page finishes. The
 * chrome client turns new-window requests into loads of the current view. The injected script
 * rewrites window.open and link targets, and adds a fixed dock with a home button and a back
 * button.
 */
package app.xyz.n131931.appcomic.b2026032815314730d4;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.BridgeWebChromeClient;
import com.getcapacitor.BridgeWebViewClient;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bridge is set up by super.onCreate; if it or its view is missing, none of the
        // changes below are applied.
        WebView webView = bridge != null ? bridge.getWebView() : null;
        if (webView != null) {
            // Text zoom is a percentage, so 93 draws text slightly smaller than the default of
            // 100.
            webView.getSettings().setTextZoom(93);
            // Multiple windows are disabled so pages cannot open separate WebViews; the injected
            // script also turns window.open into a same-view navigation.
            webView.getSettings().setSupportMultipleWindows(false);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.setWebViewClient(new BridgeWebViewClient(bridge) {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Both overloads funnel into handleUri, so the scheme rules live in one place;
                    // a null request gives a null Uri, which handleUri declines.
                    Uri requestUri = request != null ? request.getUrl() : null;
                    return handleUri(view, requestUri);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return handleUri(view, url != null ? Uri.parse(url) : null);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Re-injecting after each load is needed because every navigation replaces the
                    // document, dropping the dock and the window.open override.
                    injectNoJumpScript(view);
                }
            });
            webView.setWebChromeClient(new BridgeWebChromeClient(bridge) {
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    String url = null;
                    // The hit-test result describes the last touched element, so its extra holds a
                    // link URL mainly when the request came from tapping a link; otherwise nothing
                    // is loaded.
                    WebView.HitTestResult result = view.getHitTestResult();
                    if (result != null) {
                        url = result.getExtra();
                    }
                    if (url != null && !url.isEmpty()) {
                        view.loadUrl(url);
                    }
                    // Returning false tells WebView no new window was created, so any navigation
                    // happens in this view.
                    return false;
                }
            });
            // Runs against whatever document is current at startup; later pages get the script
            // from onPageFinished.
            injectNoJumpScript(webView);
        }
    }

    private boolean handleUri(WebView view, Uri uri) {
        if (view == null || uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            view.loadUrl(uri.toString());
            return true;
        }
        return bridge.launchIntent(uri);
    }

    private void injectNoJumpScript(WebView view) {
        if (view == null) {
            return;
        }
        // The capturing click listener sets target to _self on http, https or root-relative links
        // before they open. The dock id check keeps repeated injections into one document from
        // adding a second dock; they only reassign the existing buttons' onclick. The back button
        // uses history when it has more than one entry and otherwise goes to HOME_URL. Any script
        // error is swallowed by the catch.
        String js = "(function(){"
            + "try{"
            + "var HOME_URL=\"https://home.example\";"
            + "window.open=function(url){if(url){location.href=url;}return null;};"
            + "document.querySelectorAll('a[target=\"_blank\"]').forEach(function(a){a.setAttribute('target','_self');});"
            + "document.addEventListener('click',function(e){"
                + "var a=e.target&&e.target.closest?e.target.closest('a[href]'):null;"
                + "if(!a)return;"
                + "var href=a.getAttribute('href')||'';"
                + "if(/^https?:/i.test(href)||href.startsWith('/')){a.setAttribute('target','_self');}"
            + "},true);"
            + "var host=document.getElementById('apk-home-dock');"
            + "if(!host){"
                + "host=document.createElement('div');"
                + "host.id='apk-home-dock';"
                + "host.style.cssText='position:fixed;left:0;right:0;bottom:0;z-index:2147483647;display:flex;justify-content:center;padding:0 12px calc(env(safe-area-inset-bottom,0px) + 68px);pointer-events:none;';"
                + "var wrap=document.createElement('div');"
                + "wrap.style.cssText='width:min(100%,420px);display:flex;align-items:center;justify-content:space-between;gap:12px;pointer-events:none;';"
                + "var homeBtn=document.createElement('button');"
                + "homeBtn.type='button';"
                + "homeBtn.id='apk-home-dock-btn';"
                + "homeBtn.textContent='返回主页';"
                + "homeBtn.style.cssText='pointer-events:auto;appearance:none;border:none;min-height:34px;padding:0 12px;border-radius:999px;background:linear-gradient(135deg,rgba(39,194,103,.86) 0%,rgba(17,153,142,.82) 100%);box-shadow:0 8px 16px rgba(8,79,58,.12);color:#fff;font-size:12px;font-weight:700;letter-spacing:.2px;white-space:nowrap;';"
                + "homeBtn.addEventListener('click',function(ev){ev.preventDefault();ev.stopPropagation();location.href=HOME_URL;});"
                + "var backBtn=document.createElement('button');"
                + "backBtn.type='button';"
                + "backBtn.id='apk-back-dock-btn';"
                + "backBtn.textContent='后退上一页';"
                + "backBtn.style.cssText='pointer-events:auto;appearance:none;border:1px solid rgba(39,194,103,.14);min-height:34px;padding:0 12px;border-radius:999px;background:rgba(255,255,255,.84);box-shadow:0 8px 16px rgba(13,34,25,.05);color:#12704d;font-size:12px;font-weight:700;letter-spacing:.2px;white-space:nowrap;';"
                + "backBtn.addEventListener('click',function(ev){ev.preventDefault();ev.stopPropagation();if(history.length>1){history.back();}else{location.href=HOME_URL;}});"
                + "wrap.appendChild(homeBtn);"
                + "wrap.appendChild(backBtn);"
                + "host.appendChild(wrap);"
                + "document.body.appendChild(host);"
                + "if(document.body){document.body.style.paddingBottom='124px';}"
            + "}else{"
                + "var oldBtn=document.getElementById('apk-home-dock-btn');"
                + "if(oldBtn){oldBtn.onclick=function(ev){ev.preventDefault();ev.stopPropagation();location.href=HOME_URL;};}"
                + "var oldBackBtn=document.getElementById('apk-back-dock-btn');"
                + "if(oldBackBtn){oldBackBtn.onclick=function(ev){ev.preventDefault();ev.stopPropagation();if(history.length>1){history.back();}else{location.href=HOME_URL;}};}"
            + "}"
            + "}catch(e){}"
            + "})();";
        // The null callback discards the script's return value.
        view.evaluateJavascript(js, null);
    }
}
