package kd.data.disf.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Replacement of the data framework's filter builder: the filters given to or() are joined by OR
 * (onto the first of them), and the filters given to and() are joined by AND with that whole.
 */
public class QFilterBuilder implements Serializable {

    private static final long serialVersionUID = 1L;

    private QFilter orFilter;
    private final List<QFilter> andFilters = new ArrayList<>();

    public QFilterBuilder or(QFilter filter) {
        if (orFilter == null) {
            orFilter = filter;
        } else {
            orFilter.or(filter);
        }
        return this;
    }

    public QFilterBuilder and(QFilter filter) {
        andFilters.add(filter);
        return this;
    }

    /** The filters to apply together; null when none was given. */
    public QFilter[] toArray() {
        List<QFilter> filters = new ArrayList<>(andFilters.size() + 1);
        if (orFilter != null) {
            filters.add(orFilter);
        }
        filters.addAll(andFilters);
        return filters.isEmpty() ? null : filters.toArray(new QFilter[0]);
    }
}
