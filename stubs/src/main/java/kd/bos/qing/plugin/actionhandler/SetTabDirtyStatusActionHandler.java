/*
 * Stand-in for the host platform's handler of the setTabDirtyStatus action: keeps, per page, whether
 * the tab holds unsaved changes.
 */
package kd.bos.qing.plugin.actionhandler;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IFormView;

public final class SetTabDirtyStatusActionHandler {

    public static final String ACTION = "setTabDirtyStatus";

    private static final Set<String> DIRTY_PAGES = ConcurrentHashMap.newKeySet();

    private SetTabDirtyStatusActionHandler() {
    }

    public static void setDirtyStatus(IFormView view, boolean dirty) {
        if (dirty) {
            DIRTY_PAGES.add(view.getPageId());
        } else {
            DIRTY_PAGES.remove(view.getPageId());
        }
    }

    public static boolean isDirtyStatus(IFormView view) {
        return view != null && view.getPageId() != null && DIRTY_PAGES.contains(view.getPageId());
    }
}
