/*
 * Stand-in for the host's custom API servlet interface.
 */
package kd.bos.openapi.common.spi;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ICustomApiServlet {

    String getInputParameter();

    String getOutputParameter();

    void doAction(HttpServletRequest request, HttpServletResponse response);
}
