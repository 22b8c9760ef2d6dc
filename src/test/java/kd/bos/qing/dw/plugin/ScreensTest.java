/*
 * Starts an example host on a free port and drives form screens over HTTP by opening a form,
 * sending custom events and closing the page, then checks the JSON each call returns. Before each
 * test it sets a context URL, a theme and a request context for tenant t1 and account a1. These
 * are restored afterwards because the iframe addresses and the session cookie are built from them.
 * Every request goes through post(), which turns name/value pairs into a query string and decodes
 * the response body as a map.
 */
package kd.bos.qing.dw.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.kingdee.bos.qing.util.JsonUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.host.ExampleHost;

class ScreensTest {

    /**
     * This is the base address the screens put in front of their page paths; it is not the address
     * of the test server.
     */
    private static final String CONTEXT_URL = "http://127.0.0.1:9999/ierp";
    private static Server server;
    private static int port;

    @BeforeAll
    static void startHost() throws Exception {
        // Port 0 lets the server choose a free port, which is then read back from its first
        // connector.
        server = ExampleHost.start(0);
        port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterAll
    static void stopHost() throws Exception {
        server.stop();
    }

    @BeforeEach
    void setUp() {
        System.setProperty("domain.contextUrl", CONTEXT_URL);
        System.setProperty("qing.theme", "dark");
        RequestContext context = new RequestContext();
        context.setTenantId("t1");
        context.setAccountId("a1");
        RequestContext.set(context);
    }

    @AfterEach
    void tearDown() {
        System.clearProperty("domain.contextUrl");
        System.clearProperty("qing.theme");
        // Sets a context built from properties, so tenant t1 does not carry over into other tests.
        RequestContext.set(RequestContext.fromProperties());
    }

    @Test
    void dataCloudHomeGivesControlDataDispatchesEventsAndClosesClients() throws Exception {
        // The open response carries the new pageId and a map of control settings keyed by control
        // key.
        Map<String, Object> page = post("open", "form", "qing_dw_datacloudhomepage");
        String pageId = (String) page.get("pageId");
        Map<String, Object> data = new HashMap<>();
        // The expected cookie combines the tenant id and the account id from the request context.
        data.put("cookie", "KDSESSIONID_t1_a1");
        data.put("appID", "qing_dw");
        data.put("formId", "qing_dw_datacloudhomepage");
        assertEquals(data, control(page, "yt01_customcontrolap").get("data"));

        // With "true", the setTabDirtyStatus event marks the page dirty.
        assertEquals(true, post("event", "pageId", pageId, "key", "yt01_customcontrolap",
                "eventName", "setTabDirtyStatus", "eventArgs", "true").get("dirty"));
        // Although the page was just marked dirty, this screen still closes (cancelled is false)
        // and reports its clients as closed.
        Map<String, Object> closed = post("close", "pageId", pageId);
        assertEquals(false, closed.get("cancelled"));
        assertEquals(true, closed.get("clientsClosed"));

        // the tenant+account key fails without an account: the tenant-only key is used
        RequestContext.get().setAccountId("");
        // With an empty account id, the open call builds the cookie from the tenant alone.
        page = post("open", "form", "qing_dw_datacloudhomepage");
        assertEquals("KDSESSIONID_t1", ((Map<?, ?>) control(page, "yt01_customcontrolap").get("data")).get("cookie"));
    }

    @Test
    void dataCloudIFrameAppendsParamsOnlyForQingDwSources() throws Exception {
        Map<String, Object> page = post("open", "form", "qing_dw_datacloudiframe",
                "src", "http://127.0.0.1:9999/ierp/qing_dw/page.do?a=1", "title", "My page");
        assertEquals("My page", page.get("caption"));
        // For this source the form appends pageId, the skin from qing.theme, the URL-encoded title
        // and the account id after the existing query, joined with &.
        assertEquals("http://127.0.0.1:9999/ierp/qing_dw/page.do?a=1&pageId=" + page.get("pageId")
                + "&skin=dark&title=My%20page&accountId=a1", control(page, "iframeap").get("src"));

        // A source elsewhere is kept unchanged, though the caption still takes the title.
        page = post("open", "form", "qing_dw_datacloudiframe", "src", "https://127.0.0.1/other/page?x=1", "title", "T");
        assertEquals("T", page.get("caption"));
        assertEquals("https://127.0.0.1/other/page?x=1", control(page, "iframeap").get("src"));
    }

    @Test
    void dataCloudIFrameRefusesToCloseWhileDirty() throws Exception {
        // A relative source path is enough to open the iframe form.
        String pageId = (String) post("open", "form", "qing_dw_datacloudiframe",
                "src", "/qing_dw/page.do", "title", "T").get("pageId");
        post("event", "pageId", pageId, "key", "iframeap", "eventName", "setTabDirtyStatus", "eventArgs", "true");
        // While the page is dirty, close is cancelled and a postMessage call queues a
        // cannotCloseTab message carrying the pageId for the iframe control.
        Map<String, Object> refused = post("close", "pageId", pageId);
        assertEquals(true, refused.get("cancelled"));
        Map<String, Object> message = new HashMap<>();
        message.put("type", "cannotCloseTab");
        message.put("content", Collections.singletonMap("pageId", pageId));
        Map<String, Object> call = new HashMap<>();
        call.put("key", "iframeap");
        call.put("method", "postMessage");
        call.put("args", Collections.singletonList(message));
        assertEquals(Collections.singletonList(call), refused.get("messages"));

        // Clearing the dirty flag lets the next close go through, and it still returns one
        // message.
        post("event", "pageId", pageId, "key", "iframeap", "eventName", "setTabDirtyStatus", "eventArgs", "false");
        Map<String, Object> closed = post("close", "pageId", pageId);
        assertEquals(false, closed.get("cancelled"));
        assertEquals(1, ((List<?>) closed.get("messages")).size());
    }

    @Test
    void dwHomeScreen() throws Exception {
        String pageId = assertDwScreen("qing_dw_homepage", "/qing_dw/homepage.do");
        // this screen ignores custom events
        assertEquals(false, post("event", "pageId", pageId, "key", "iframeap",
                "eventName", "setTabDirtyStatus", "eventArgs", "true").get("dirty"));
    }

    @Test
    void dwDataspaceMainScreen() throws Exception {
        assertDwScreen("qing_dw_dataspacemainpage", "/qing_dw/dataspaceMainPage.do");
    }

    @Test
    void dwStorageScreen() throws Exception {
        assertDwScreen("qing_dw_storagemanage", "/qing_dw/storageManage.do");
    }

    /**
     * Opens a fixed-page screen, checks that its iframe src is the context URL plus the page path
     * with only pageId appended, and returns the pageId for further events.
     */
    private static String assertDwScreen(String form, String path) throws Exception {
        Map<String, Object> page = post("open", "form", form);
        String pageId = (String) page.get("pageId");
        assertEquals(CONTEXT_URL + path + "?pageId=" + pageId, control(page, "iframeap").get("src"));
        return pageId;
    }

    private static Map<?, ?> control(Map<String, Object> page, String key) {
        return (Map<?, ?>) ((Map<?, ?>) page.get("controls")).get(key);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> post(String route, String... params) throws Exception {
        StringBuilder query = new StringBuilder();
        // params alternate name and value, so an odd-length array fails at params[i + 1]; only the
        // values are URL-encoded.
        for (int i = 0; i < params.length; i += 2) {
            query.append(i == 0 ? "?" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/form/" + route + query).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        // Closing the output stream sends the POST with an empty body, because the parameters
        // travel in the query string.
        http.getOutputStream().close();
        assertEquals(200, http.getResponseCode(), route + " " + Arrays.toString(params));
        // The \A delimiter makes next() return the whole body as one token.
        try (InputStream in = http.getInputStream(); Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JsonUtil.decodeFromString(body.next(), Map.class);
        }
    }
}
