package kd.bos.form;

/**
 * Stand-in for the host platform's ways of showing a form: as a modal dialog.
 */
public enum ShowType {
    Modal
}
