package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's form view: with no screen here, it records the forms and the
 * messages it was asked to show, in order.
 */
public class IFormView {

    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();

    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    public void showMessage(String message) {
        messages.add(message);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getMessages() {
        return messages;
    }
}
