/*
 * Stand-in for the host platform's form view. It holds the page's controls, records the forms it
 * was asked to show, and offers a recording IClientViewProxy.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class FormView implements IFormView {

    private final String pageId;
    private final FormShowParameter formShowParameter;
    private final ClientViewProxy clientViewProxy = new ClientViewProxy();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();

    public FormView(String pageId, FormShowParameter formShowParameter) {
        this.pageId = pageId;
        this.formShowParameter = formShowParameter;
    }

    public void addControl(Control control) {
        controls.put(control.getKey(), control);
    }

    /**
     * The controls in layout order.
     */
    public Map<String, Control> getControls() {
        return Collections.unmodifiableMap(controls);
    }

    /**
     * The forms passed to showForm, in order.
     */
    public List<FormShowParameter> getShownForms() {
        return Collections.unmodifiableList(shownForms);
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public Control getControl(String key) {
        return controls.get(key);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public void activate() {
        // a page served without a window has nothing to bring forward
    }

    @Override
    public <T> T getService(Class<T> serviceType) {
        if (serviceType.isInstance(clientViewProxy)) {
            return serviceType.cast(clientViewProxy);
        }
        throw new IllegalArgumentException("no view service of type " + serviceType.getName());
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        if (parameter == null) {
            throw new IllegalArgumentException("parameter is null");
        }
        shownForms.add(parameter);
    }
}
