/*
 * Stand-in for the host platform's Qing helpers: URLs under the server's context URL (the
 * domain.contextUrl property), query parameters, the theme (qing.theme) and iframe sources.
 */
package kd.bos.qing.plugin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.form.control.IFrame;

public final class QingUtil {

    public static final String DEFAULT_CONTEXT_URL = "http://127.0.0.1:8080/ierp";
    public static final String DEFAULT_THEME = "default";

    private QingUtil() {
    }

    /**
     * The context URL (without a trailing slash) followed by the path.
     */
    public static String getQingURL(String path) {
        String base = System.getProperty("domain.contextUrl", DEFAULT_CONTEXT_URL);
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        if (path == null || path.isEmpty()) {
            return base;
        }
        return path.startsWith("/") ? base + path : base + "/" + path;
    }

    /**
     * Adds name=value (both URL-encoded, a null value as empty) to the query, before any fragment.
     */
    public static String appendParamToUrl(String url, String name, String value) {
        String fragment = "";
        int hash = url.indexOf('#');
        if (hash >= 0) {
            fragment = url.substring(hash);
            url = url.substring(0, hash);
        }
        StringBuilder sb = new StringBuilder(url);
        int question = url.indexOf('?');
        if (question < 0) {
            sb.append('?');
        } else if (question != url.length() - 1 && !url.endsWith("&")) {
            sb.append('&');
        }
        sb.append(encode(name)).append('=').append(encode(value == null ? "" : value));
        return sb.append(fragment).toString();
    }

    /**
     * Adds the current account id as accountId.
     */
    public static String appendAccountParamToUrl(String url) {
        return appendParamToUrl(url, "accountId", RequestContext.get().getAccountId());
    }

    public static void setQingIframeSrc(IFormView view, IFrame iframe, String src) {
        if (iframe == null) {
            throw new IllegalArgumentException("no iframe control on page " + (view == null ? null : view.getPageId()));
        }
        iframe.setSrc(src);
    }

    public static String getQingTheme() {
        String theme = System.getProperty("qing.theme");
        return theme == null || theme.trim().isEmpty() ? DEFAULT_THEME : theme.trim();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
