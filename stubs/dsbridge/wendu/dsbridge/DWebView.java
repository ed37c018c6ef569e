/*
 * Stand-in for wendu.dsbridge.DWebView, which the registries here do not serve. It is a plain
 * WebView with JavaScript on, whose addJavascriptObject makes the given object's
 * @JavascriptInterface methods callable from the page's script as window.<namespace>.<method>,
 * or window.bridge.<method> when the namespace is null.
 */
package wendu.dsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

public class DWebView extends WebView {

    public static final String DEFAULT_NAMESPACE = "bridge";

    @SuppressLint("SetJavaScriptEnabled")
    public DWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptObject(Object object, String namespace) {
        addJavascriptInterface(object, namespace == null ? DEFAULT_NAMESPACE : namespace);
    }
}
