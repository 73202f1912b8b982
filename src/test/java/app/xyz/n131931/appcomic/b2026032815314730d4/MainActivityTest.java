/*
 * Launches the app's launcher activity under Robolectric and checks how its WebView is set up, how
 * it routes links and new-window requests, and what script it injects when a page finishes. Setup
 * gives Robolectric a WebView package, starts whichever activity the manifest marks as launcher,
 * and takes the WebView from the Capacitor bridge. Each test then calls the client callbacks
 * directly and reads back the shadow's last loaded URL or last evaluated script. The fields are
 * reset by setup before every test.
 */
package app.xyz.n131931.appcomic.b2026032815314730d4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.getcapacitor.BridgeWebChromeClient;
import com.getcapacitor.BridgeWebViewClient;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The expected start page: start() asserts the first load equals it, and dock() checks that it
     * is written into the injected script.
     */
    private static final String HOME = "https://home.example";

    private MainActivity activity;
    private WebView webView;

    @Before
    public void launch() throws Exception {
        // the device's WebView, which Capacitor checks before it loads the start page
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.android.webview";
        webViewPackage.versionName = "120.0";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the manifest's launch intent, so the cast on the next line fails if
        // the launcher is not MainActivity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, so the start page and the first dock script are
        // already loaded before any test body runs.
        activity = (MainActivity) Robolectric.buildActivity(launcher, intent).setup().get();
        webView = activity.getBridge().getWebView();
    }

    @Test
    public void start() {
        // 93 is the text zoom percentage the activity is expected to set.
        assertEquals(93, webView.getSettings().getTextZoom());
        assertFalse(webView.getSettings().supportMultipleWindows());
        assertTrue(webView.getSettings().getJavaScriptCanOpenWindowsAutomatically());
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals(HOME, url);
        // For a nested or anonymous class declared inside MainActivity, getEnclosingClass()
        // returns MainActivity, so these checks show the activity installed its own clients.
        assertEquals(MainActivity.class, webView.getWebViewClient().getClass().getEnclosingClass());
        assertEquals(MainActivity.class, webView.getWebChromeClient().getClass().getEnclosingClass());
        // the bridge's own clients stay underneath, for its local server, plugins and file chooser
        assertTrue(webView.getWebViewClient() instanceof BridgeWebViewClient);
        assertTrue(webView.getWebChromeClient() instanceof BridgeWebChromeClient);
        // The first page load has already injected the dock script, recognised by this marker.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("apk-home-dock"));
        System.out.println("MainActivity started, showing " + url);
    }

    @Test
    public void links() {
        WebViewClient client = webView.getWebViewClient();
        String start = shadowOf(webView).getLastLoadedUrl();
        // A mailto link is claimed (true) without loading anything, and a null URL is left to the
        // WebView (false). The next assertion shows the start page is still the last load.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:a@home.example"));
        assertFalse(client.shouldOverrideUrlLoading(webView, (String) null));
        assertEquals(start, shadowOf(webView).getLastLoadedUrl());

        // A web URL on another host is claimed too, but it is loaded into the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/a"));
        assertEquals("https://other.example/a", shadowOf(webView).getLastLoadedUrl());
        Uri uri = Uri.parse("http://other.example/b");
        // The handler answers every method call with the Uri, so getUrl() returns it. A call to a
        // method with another return type would fail with ClassCastException.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> uri);
        assertTrue(client.shouldOverrideUrlLoading(webView, request));
        assertEquals(uri.toString(), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void newWindows() {
        WebView view = new WebView(activity);
        // onCreateWindow reads the hit test of the view it is given. With no link under the touch,
        // it returns false and loads nothing.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        assertFalse(webView.getWebChromeClient().onCreateWindow(view, false, true, null));
        assertNull(shadowOf(view).getLastLoadedUrl());

        // With an anchor whose target is HOME + "/new", it still returns false and opens no
        // window, but loads that link in the same view.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, HOME + "/new"));
        assertFalse(webView.getWebChromeClient().onCreateWindow(view, false, true, null));
        assertEquals(HOME + "/new", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void dock() {
        WebView view = new WebView(activity);
        // A fresh view shows that the script is evaluated into whichever view finished loading,
        // not only into the bridge's view.
        webView.getWebViewClient().onPageFinished(view, HOME);
        String js = shadowOf(view).getLastEvaluatedJavascript();
        assertTrue(js.contains("var HOME_URL=\"" + HOME + "\";"));
        assertTrue(js.contains("homeBtn.addEventListener('click',function(ev){ev.preventDefault();ev.stopPropagation();location.href=HOME_URL;});"));
        assertTrue(js.contains("backBtn.id='apk-back-dock-btn';"));
        // The back button falls back to HOME_URL when history holds only the current entry.
        assertTrue(js.contains("if(history.length>1){history.back();}else{location.href=HOME_URL;}"));
    }
}
