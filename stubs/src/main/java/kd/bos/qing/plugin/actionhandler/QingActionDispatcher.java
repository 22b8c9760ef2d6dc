/*
 * Stand-in for the host platform's Qing action dispatcher: routes a page's custom events by event
 * name. Only setTabDirtyStatus ("true" or "false") is handled; other events are ignored.
 */
package kd.bos.qing.plugin.actionhandler;

import kd.bos.form.IFormView;
import kd.bos.form.events.CustomEventArgs;

public final class QingActionDispatcher {

    private QingActionDispatcher() {
    }

    public static void dispatch(CustomEventArgs e, IFormView view) {
        if (e == null || view == null) {
            return;
        }
        if (SetTabDirtyStatusActionHandler.ACTION.equals(e.getEventName())) {
            String args = e.getEventArgs() == null ? "" : e.getEventArgs().trim();
            if ("true".equalsIgnoreCase(args)) {
                SetTabDirtyStatusActionHandler.setDirtyStatus(view, true);
            } else if ("false".equalsIgnoreCase(args)) {
                SetTabDirtyStatusActionHandler.setDirtyStatus(view, false);
            }
        }
    }
}
