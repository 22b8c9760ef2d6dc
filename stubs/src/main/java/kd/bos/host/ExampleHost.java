/*
 * The host's part, as a small example: sets the request context from the context.* properties and
 * serves the plug-in on host.port with Jetty. The web APIs take a JSON body as their parameters and
 * answer the ApiResult as JSON; the stream route hands the request to the row stream servlet; the
 * form routes open a screen, send it a custom event and close it through the host's form engine.
 */
package kd.bos.host;

import com.kingdee.bos.qing.util.JsonUtil;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.form.FormRunner;
import kd.bos.qing.dw.plugin.QingDwStreamDataPlugin;
import kd.bos.qing.dw.plugin.QingDwTableMetaPlugin;
import kd.bos.qing.dw.plugin.QingDwTablesPlugin;

public class ExampleHost extends HttpServlet {

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(System.getProperty("host.port", "8080"))).join();
    }

    /**
     * Starts the host on the port (0 picks a free one) and returns the running server.
     */
    public static Server start(int port) throws Exception {
        RequestContext.set(RequestContext.fromProperties());
        Server server = new Server(port);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new ExampleHost()), "/*");
        server.setHandler(context);
        server.start();
        return server;
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String path = request.getRequestURI();
        try {
            switch (path) {
                case "/kapi/qing_dw/tables":
                    writeJson(response, webApi(new QingDwTablesPlugin(), request));
                    break;
                case "/kapi/qing_dw/tablemeta":
                    writeJson(response, webApi(new QingDwTableMetaPlugin(), request));
                    break;
                case "/kapi/qing_dw/stream":
                    new QingDwStreamDataPlugin().doAction(request, response);
                    break;
                case "/form/open":
                    Map<String, String> params = new LinkedHashMap<>();
                    request.getParameterMap().forEach((name, values) -> params.put(name, values[0]));
                    writeJson(response, FormRunner.open(params.remove("form"), params));
                    break;
                case "/form/event":
                    writeJson(response, FormRunner.event(request.getParameter("pageId"), request.getParameter("key"),
                            request.getParameter("eventName"), request.getParameter("eventArgs")));
                    break;
                case "/form/close":
                    writeJson(response, FormRunner.close(request.getParameter("pageId")));
                    break;
                default:
                    response.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        } catch (IllegalArgumentException e) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            writeJson(response, e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private static Object webApi(IBillWebApiPlugin plugin, HttpServletRequest request) throws IOException {
        String body = request.getReader().lines().collect(Collectors.joining());
        Map<String, Object> params = body.trim().isEmpty() ? new LinkedHashMap<>() : JsonUtil.decodeFromString(body, Map.class);
        return plugin.doCustomService(params);
    }

    private static void writeJson(HttpServletResponse response, Object value) throws IOException {
        response.setContentType("application/json;charset=utf-8");
        response.getWriter().write(JsonUtil.encodeToString(value));
    }
}
