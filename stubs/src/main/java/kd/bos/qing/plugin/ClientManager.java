/*
 * Stand-in for the host platform's Qing client manager: remembers which pages have had their
 * clients closed.
 */
package kd.bos.qing.plugin;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ClientManager {

    private static final Set<String> CLOSED_PAGES = ConcurrentHashMap.newKeySet();

    private ClientManager() {
    }

    public static void setClientsClosed(String pageId) {
        if (pageId != null) {
            CLOSED_PAGES.add(pageId);
        }
    }

    public static boolean isClientsClosed(String pageId) {
        return pageId != null && CLOSED_PAGES.contains(pageId);
    }
}
