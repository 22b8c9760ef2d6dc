/*
 * Stand-in for the host platform's shared Qing form plug-in: custom events go to the
 * QingActionDispatcher.
 */
package kd.bos.qing.plugin;

import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.qing.plugin.actionhandler.QingActionDispatcher;

public abstract class AbstractQingSharedPlugin extends AbstractFormPlugin {

    @Override
    public void customEvent(CustomEventArgs e) {
        QingActionDispatcher.dispatch(e, getView());
    }
}
