/*
 * Stand-in for the host platform's show types. A form opens in a new main tab unless told otherwise.
 */
package kd.bos.form;

public enum ShowType {
    MainNewTabPage, Modal, NonModal
}
