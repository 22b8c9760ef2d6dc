/*
 * Stand-in for the host platform's form view: one open page, its show parameter, its controls and
 * the services it offers to plug-ins.
 */
package kd.bos.form;

import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    /**
     * The control with this key, or null when the form has none.
     */
    Control getControl(String key);

    FormShowParameter getFormShowParameter();

    /**
     * Brings the page to the front.
     */
    void activate();

    /**
     * The view's service of the given type, such as IClientViewProxy.
     */
    <T> T getService(Class<T> serviceType);

    /**
     * Asks the client to show another form.
     */
    void showForm(FormShowParameter parameter);
}
