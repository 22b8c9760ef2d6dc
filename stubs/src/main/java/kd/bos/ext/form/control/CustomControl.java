/*
 * Stand-in for the host platform's custom control: data a plug-in hands to a client-side component.
 */
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;

public class CustomControl extends Control {

    private Object data;

    public CustomControl(String key) {
        super(key);
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
