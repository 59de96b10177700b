package kd.bos.olap.dataSources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDBizException;

/**
 * Stand-in for the OLAP server's cubes, kept in memory by cube catalog. A cube holds one cell per
 * combination of the members of all its dimensions; fact rows loaded for the same combination add
 * up. A select gives one row per stored cell its filters keep (so rows of a select naming fewer
 * dimensions than the cube repeat their members, and counting them counts cells): the measures it
 * names first, then the dimensions it names. A distinct select gives each combination of its
 * dimensions' members once. Naming a dimension, measure or filter member the cube lacks fails.
 */
public class OlapCube {

    private static final Map<String, OlapCube> CUBES = new ConcurrentHashMap<>();

    private final List<String> dimensions = new ArrayList<>();
    private final List<String> measures = new ArrayList<>();
    private final List<Set<String>> members = new ArrayList<>();
    private final Map<List<String>, BigDecimal[]> cells = new LinkedHashMap<>();

    private OlapCube() {
    }

    /**
     * Loads the cube of a catalog, replacing any earlier one, from CSV text: a header naming the
     * columns, then one fact row a line. The columns named as measures hold numbers (empty for
     * none); every other column is a dimension and holds member numbers.
     */
    public static void load(String cubeCatalog, Reader csv, String... measureNames) throws IOException {
        OlapCube cube = new OlapCube();
        BufferedReader reader = new BufferedReader(csv);
        String[] header = reader.readLine().split(",");
        boolean[] isMeasure = new boolean[header.length];
        for (int i = 0; i < header.length; i++) {
            isMeasure[i] = Arrays.asList(measureNames).contains(header[i].trim());
            (isMeasure[i] ? cube.measures : cube.dimensions).add(header[i].trim());
            if (!isMeasure[i]) {
                cube.members.add(new HashSet<>());
            }
        }
        for (String line; (line = reader.readLine()) != null; ) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] values = line.split(",", -1);
            List<String> key = new ArrayList<>();
            BigDecimal[] facts = new BigDecimal[cube.measures.size()];
            for (int i = 0; i < header.length; i++) {
                String value = values[i].trim();
                if (isMeasure[i]) {
                    facts[i - key.size()] = value.isEmpty() ? null : new BigDecimal(value);
                } else {
                    cube.members.get(key.size()).add(value);
                    key.add(value);
                }
            }
            cube.cells.merge(key, facts, OlapCube::add);
        }
        CUBES.put(cubeCatalog, cube);
    }

    static OlapCube get(String cubeCatalog) {
        OlapCube cube = CUBES.get(cubeCatalog);
        if (cube == null) {
            throw new KDBizException("OLAP cube not found: " + cubeCatalog);
        }
        return cube;
    }

    /** The rows of a select, each the measure values and then the dimension members. */
    Collection<List<Object>> select(SelectCommandInfo info) {
        boolean distinct = info instanceof DistinctSelectCommandInfo;
        int[] dims = indexes(dimensions, info.getDimensions(), "dimension");
        int[] facts = distinct ? new int[0] : indexes(measures, info.getMeasures(), "measure");
        Map<Integer, List<String>> filters = new HashMap<>();
        for (Map.Entry<String, List<String>> en : info.getFilter().entrySet()) {
            int dim = indexes(dimensions, Collections.singletonList(en.getKey()), "dimension")[0];
            for (String member : en.getValue()) {
                if (!members.get(dim).contains(member)) {
                    throw new KDBizException(String.format("Member %s not found in dimension %s", member, en.getKey()));
                }
            }
            filters.put(dim, en.getValue());
        }
        Collection<List<Object>> rows = distinct ? new LinkedHashSet<>() : new ArrayList<>();
        for (Map.Entry<List<String>, BigDecimal[]> cell : cells.entrySet()) {
            if (filters.entrySet().stream().allMatch(f -> f.getValue().contains(cell.getKey().get(f.getKey())))) {
                List<Object> row = new ArrayList<>(facts.length + dims.length);
                for (int fact : facts) {
                    row.add(cell.getValue()[fact]);
                }
                for (int dim : dims) {
                    row.add(cell.getKey().get(dim));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private static int[] indexes(List<String> names, List<String> wanted, String kind) {
        int[] result = new int[wanted.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = names.indexOf(wanted.get(i));
            if (result[i] < 0) {
                throw new KDBizException(String.format("The cube has no %s %s", kind, wanted.get(i)));
            }
        }
        return result;
    }

    private static BigDecimal[] add(BigDecimal[] a, BigDecimal[] b) {
        BigDecimal[] sum = new BigDecimal[a.length];
        for (int i = 0; i < a.length; i++) {
            sum[i] = a[i] == null ? b[i] : b[i] == null ? a[i] : a[i].add(b[i]);
        }
        return sum;
    }
}
