package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

/**
 * Stand-in for the host platform's query filter: a condition "property operator value", joined
 * with further filters by AND and OR in the order they were added. and() and or() change this
 * filter and return it. toString() gives the SQL text, with the property names as given and the
 * values as literals.
 */
public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>(2);

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? QCP.equals : cp.trim().toLowerCase(Locale.ENGLISH);
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {"AND", filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {"OR", filter});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /**
     * Tests the filter, reading each property through the given function; the function gives all
     * the values a property has (several for an entry field), and the condition holds if one of
     * them matches. AND binds before OR, as in SQL.
     */
    public boolean test(Function<String, List<Object>> propertyValues) {
        boolean result = testSelf(propertyValues.apply(property));
        boolean orResult = false;
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(propertyValues);
            if ("AND".equals(nest[0])) {
                result = result && next;
            } else {
                orResult = orResult || result;
                result = next;
            }
        }
        return orResult || result;
    }

    private boolean testSelf(List<Object> values) {
        switch (cp) {
            case QCP.is_null:
                return values.stream().allMatch(v -> v == null || "".equals(v));
            case QCP.is_notnull:
                return values.stream().anyMatch(v -> v != null && !"".equals(v));
            case QCP.not_in:
                return values.stream().noneMatch(v -> valueList().stream().anyMatch(t -> compare(v, t) == 0));
            case "<>":
            case QCP.not_equals:
                return values.stream().anyMatch(v -> compare(v, value) != 0);
            default:
                return values.stream().anyMatch(this::matches);
        }
    }

    private boolean matches(Object v) {
        switch (cp) {
            case QCP.equals:
                return compare(v, value) == 0;
            case QCP.in:
                return valueList().stream().anyMatch(t -> compare(v, t) == 0);
            case QCP.large_than:
                return v != null && compare(v, value) > 0;
            case QCP.large_equals:
                return v != null && compare(v, value) >= 0;
            case QCP.less_than:
                return v != null && compare(v, value) < 0;
            case QCP.less_equals:
                return v != null && compare(v, value) <= 0;
            case QCP.like:
                return v != null && String.valueOf(v).matches(String.valueOf(value).replace("%", ".*").replace("_", "."));
            default:
                throw new IllegalArgumentException("Unsupported filter operator: " + cp);
        }
    }

    private List<Object> valueList() {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    /** Compares numbers by value, dates by time, flags with "1"/"0", and anything else as text. */
    public static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null && b == null ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(isTrue(a), isTrue(b));
        }
        if (a instanceof Date || b instanceof Date) {
            return Long.compare(toTime(a), toTime(b));
        }
        BigDecimal x = toDecimal(a);
        BigDecimal y = toDecimal(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static boolean isTrue(Object v) {
        return v instanceof Boolean ? (Boolean) v : "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString());
    }

    private static long toTime(Object v) {
        return v instanceof Date ? ((Date) v).getTime() : ((Number) v).longValue();
    }

    private static BigDecimal toDecimal(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        } else if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        try {
            return new BigDecimal(v.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(property).append(' ').append(cp);
        if (QCP.in.equals(cp) || QCP.not_in.equals(cp)) {
            buf.append(" (");
            List<Object> values = valueList();
            for (int i = 0; i < values.size(); i++) {
                buf.append(i > 0 ? "," : "").append(literal(values.get(i)));
            }
            buf.append(')');
        } else if (!QCP.is_null.equals(cp) && !QCP.is_notnull.equals(cp)) {
            buf.append(' ').append(literal(value));
        }
        for (Object[] nest : nests) {
            buf.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return nests.isEmpty() ? buf.toString() : "(" + buf + ")";
    }

    private static String literal(Object v) {
        if (v == null) {
            return "null";
        } else if (v instanceof Number) {
            return v.toString();
        } else if (v instanceof Boolean) {
            return (Boolean) v ? "'1'" : "'0'";
        } else if (v instanceof Date) {
            return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format((Date) v) + "'";
        }
        return "'" + v.toString().replace("'", "''") + "'";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QFilter && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
