package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the host platform's multilingual text: one text per language tag, the default
 * locale's text first, then the first one given.
 */
public class LocaleString implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, String> values = new HashMap<>(4);
    private String firstValue;

    public LocaleString() {
    }

    public LocaleString(String value) {
        setItem(Locale.getDefault().toLanguageTag(), value);
    }

    public void setItem(String languageTag, String value) {
        values.put(languageTag, value);
        if (firstValue == null) {
            firstValue = value;
        }
    }

    public String getLocaleValue() {
        String value = values.get(Locale.getDefault().toLanguageTag());
        return value != null ? value : firstValue;
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
