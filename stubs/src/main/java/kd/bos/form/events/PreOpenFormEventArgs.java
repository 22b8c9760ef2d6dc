/*
 * Stand-in for the host platform's pre-open event: its source is the FormShowParameter of the form
 * about to open.
 */
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class PreOpenFormEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    public PreOpenFormEventArgs(FormShowParameter source) {
        super(source);
    }
}
