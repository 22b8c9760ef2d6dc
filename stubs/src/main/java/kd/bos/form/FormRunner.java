/*
 * Stand-in for the host platform's form engine. It builds a form from the project's layout
 * (forms.properties on the classpath), runs the form plug-in's events, keeps the open pages and
 * answers each page's state as plain maps and lists, ready to write as JSON.
 */
package kd.bos.form;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.control.Control;
import kd.bos.form.control.IFrame;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.qing.plugin.ClientManager;
import kd.bos.qing.plugin.actionhandler.SetTabDirtyStatusActionHandler;

public final class FormRunner {

    public static final String LAYOUT_RESOURCE = "forms.properties";

    private static final Map<String, Page> PAGES = new ConcurrentHashMap<>();

    private FormRunner() {
    }

    /**
     * Opens a form: builds its view and controls, runs preOpenForm, beforeBindData and
     * afterBindData, and keeps the page. An unknown form id is an IllegalArgumentException.
     */
    public static Map<String, Object> open(String formId, Map<String, String> customParams) {
        Properties layout = loadLayout();
        if (formId == null || !hasForm(layout, formId)) {
            throw new IllegalArgumentException("unknown form: " + formId);
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCaption(layout.getProperty(formId + ".caption"));
        if (customParams != null) {
            for (Map.Entry<String, String> param : customParams.entrySet()) {
                parameter.setCustomParam(param.getKey(), param.getValue());
            }
        }
        FormView view = new FormView(UUID.randomUUID().toString().replace("-", ""), parameter);
        for (String key : layout.getProperty(formId + ".controls", "").split(",")) {
            key = key.trim();
            if (!key.isEmpty()) {
                view.addControl(createControl(key, layout.getProperty(formId + ".control." + key)));
            }
        }
        Page page = new Page(view, createPlugin(layout.getProperty(formId + ".plugin")));
        synchronized (page) {
            if (page.plugin != null) {
                page.plugin.setView(view);
                page.plugin.preOpenForm(new PreOpenFormEventArgs(parameter));
                page.plugin.beforeBindData(new EventObject(view));
                page.plugin.afterBindData(new EventObject(view));
            }
            PAGES.put(view.getPageId(), page);
            return state(page, false);
        }
    }

    /**
     * Passes a custom event to the page's plug-in.
     */
    public static Map<String, Object> event(String pageId, String key, String eventName, String eventArgs) {
        Page page = page(pageId);
        synchronized (page) {
            if (page.plugin != null) {
                Object source = page.view.getControl(key) == null ? page.view : page.view.getControl(key);
                page.plugin.customEvent(new CustomEventArgs(source, key, eventName, eventArgs));
            }
            return state(page, false);
        }
    }

    /**
     * Asks the page's plug-in whether it may close; unless it cancels, releases and drops the page.
     */
    public static Map<String, Object> close(String pageId) {
        Page page = page(pageId);
        synchronized (page) {
            BeforeClosedEvent closing = new BeforeClosedEvent(page.view);
            if (page.plugin != null) {
                page.plugin.beforeClosed(closing);
            }
            if (!closing.isCancel()) {
                if (page.plugin != null) {
                    page.plugin.pageRelease(new EventObject(page.view));
                }
                PAGES.remove(pageId);
                Map<String, Object> state = state(page, false);
                SetTabDirtyStatusActionHandler.setDirtyStatus(page.view, false);
                return state;
            }
            return state(page, true);
        }
    }

    private static Page page(String pageId) {
        Page page = pageId == null ? null : PAGES.get(pageId);
        if (page == null) {
            throw new IllegalArgumentException("unknown page: " + pageId);
        }
        return page;
    }

    private static Map<String, Object> state(Page page, boolean cancelled) {
        FormView view = page.view;
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("pageId", view.getPageId());
        state.put("formId", view.getFormShowParameter().getFormId());
        state.put("caption", view.getFormShowParameter().getCaption());
        Map<String, Object> controls = new LinkedHashMap<>();
        for (Control control : view.getControls().values()) {
            Map<String, Object> controlState = new LinkedHashMap<>();
            if (control instanceof IFrame) {
                controlState.put("src", ((IFrame) control).getSrc());
            } else if (control instanceof CustomControl) {
                controlState.put("data", ((CustomControl) control).getData());
            }
            controls.put(control.getKey(), controlState);
        }
        state.put("controls", controls);
        state.put("cancelled", cancelled);
        state.put("dirty", SetTabDirtyStatusActionHandler.isDirtyStatus(view));
        state.put("clientsClosed", ClientManager.isClientsClosed(view.getPageId()));
        state.put("messages", new ArrayList<>(((ClientViewProxy) view.getService(IClientViewProxy.class)).getCalls()));
        List<String> shownForms = new ArrayList<>();
        for (FormShowParameter shown : view.getShownForms()) {
            shownForms.add(shown.getFormId());
        }
        state.put("shownForms", shownForms);
        return state;
    }

    private static boolean hasForm(Properties layout, String formId) {
        String prefix = formId + ".";
        for (String name : layout.stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static Control createControl(String key, String type) {
        String kind = type == null ? key.toLowerCase() : type.trim().toLowerCase();
        if (kind.equals("iframe") || (type == null && kind.contains("iframe"))) {
            return new IFrame(key);
        }
        if (kind.equals("custom") || (type == null && kind.contains("customcontrol"))) {
            return new CustomControl(key);
        }
        if (type != null) {
            throw new IllegalStateException("unknown control type " + type + " for control " + key);
        }
        return new Control(key);
    }

    private static AbstractFormPlugin createPlugin(String className) {
        if (className == null || className.trim().isEmpty()) {
            return null;
        }
        try {
            Class<?> type = Class.forName(className.trim(), true, classLoader());
            return (AbstractFormPlugin) type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("cannot create form plug-in " + className, e);
        }
    }

    private static Properties loadLayout() {
        Properties layout = new Properties();
        try (InputStream in = classLoader().getResourceAsStream(LAYOUT_RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException(LAYOUT_RESOURCE + " is not on the classpath");
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                layout.load(reader);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + LAYOUT_RESOURCE, e);
        }
        return layout;
    }

    private static ClassLoader classLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : FormRunner.class.getClassLoader();
    }

    private static final class Page {
        private final FormView view;
        private final AbstractFormPlugin plugin;

        private Page(FormView view, AbstractFormPlugin plugin) {
            this.view = view;
            this.plugin = plugin;
        }
    }
}
