package kd.bos.olap.dataSources;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement of the OLAP server's select command: the dimensions to group by, the measures to
 * sum, and the members each filtered dimension keeps. Filters on one dimension add up.
 */
public class SelectCommandInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<String> dimensions = new ArrayList<>();
    private final List<String> measures = new ArrayList<>();
    private final Map<String, List<String>> filter = new LinkedHashMap<>();

    public void addDims(String... dims) {
        dimensions.addAll(Arrays.asList(dims));
    }

    public void addDims(List<String> dims) {
        dimensions.addAll(dims);
    }

    public void addMeasures(String... names) {
        measures.addAll(Arrays.asList(names));
    }

    public void addFilter(String dimension, String... members) {
        filter.computeIfAbsent(dimension, k -> new ArrayList<>()).addAll(Arrays.asList(members));
    }

    public List<String> getDimensions() {
        return dimensions;
    }

    public List<String> getMeasures() {
        return measures;
    }

    /** The members kept by dimension. */
    public Map<String, List<String>> getFilter() {
        return filter;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{dimensions=" + dimensions + ", measures=" + measures + ", filter=" + filter + "}";
    }
}
