// Stand-in for AndroidX WebKit (androidx.webkit, served from Google's repository, not Maven Central):
// the loader Cordova 10's SystemWebViewClient uses to answer requests for its local origin
// (https://localhost/...) from path handlers.
package androidx.webkit;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.util.ArrayList;
import java.util.List;

public final class WebViewAssetLoader {

    public interface PathHandler {
        WebResourceResponse handle(String path);
    }

    private final String domain;
    private final boolean httpAllowed;
    private final List<String> prefixes;
    private final List<PathHandler> handlers;

    private WebViewAssetLoader(String domain, boolean httpAllowed, List<String> prefixes, List<PathHandler> handlers) {
        this.domain = domain;
        this.httpAllowed = httpAllowed;
        this.prefixes = prefixes;
        this.handlers = handlers;
    }

    /**
     * Hands a request for the loader's domain to the first handler whose path prefix matches, with
     * the rest of the path; other requests get null (the WebView loads them itself).
     */
    public WebResourceResponse shouldInterceptRequest(Uri url) {
        if (url == null || url.getAuthority() == null || !url.getAuthority().equals(domain)) {
            return null;
        }
        String scheme = url.getScheme();
        if (!"https".equals(scheme) && !(httpAllowed && "http".equals(scheme))) {
            return null;
        }
        String path = url.getPath() == null ? "/" : url.getPath();
        for (int i = 0; i < prefixes.size(); i++) {
            String prefix = prefixes.get(i);
            if (path.startsWith(prefix)) {
                WebResourceResponse response = handlers.get(i).handle(path.substring(prefix.length()));
                if (response != null) {
                    return response;
                }
            }
        }
        return null;
    }

    public static final class Builder {
        private String domain = "appassets.androidplatform.net";
        private boolean httpAllowed;
        private final List<String> prefixes = new ArrayList<String>();
        private final List<PathHandler> handlers = new ArrayList<PathHandler>();

        public Builder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setHttpAllowed(boolean httpAllowed) {
            this.httpAllowed = httpAllowed;
            return this;
        }

        public Builder addPathHandler(String path, PathHandler handler) {
            prefixes.add(path);
            handlers.add(handler);
            return this;
        }

        public WebViewAssetLoader build() {
            return new WebViewAssetLoader(domain, httpAllowed, new ArrayList<String>(prefixes), new ArrayList<PathHandler>(handlers));
        }
    }
}
