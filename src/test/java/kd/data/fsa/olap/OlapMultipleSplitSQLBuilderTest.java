/*
 * Drives the OLAP split query builders against small cubes loaded from CSV text. Each cube gets a
 * fresh name, and a bcm_model row with that number is saved so the helpers can find it. startSplit
 * first takes member statistics for the first split dimension, then starts a split builder with a
 * row limit of 2. readAll pulls each sub-query from next() until it returns null, reads it, checks
 * its row count against the limit and the expected combination count, and then closes the builder.
 * A last test queries every member combination of a full cube in batches.
 */
package kd.data.fsa.olap;

import static kd.data.fsa.TestRows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.olap.dataSources.OlapCube;
import kd.data.disf.iterators.impl.IntArraySequenceIterator;
import kd.data.disf.iterators.impl.IntArraySequenceIteratorBuilder;
import kd.data.fsa.utils.KdOlapServerHelper;

public class OlapMultipleSplitSQLBuilderTest {

    @Test(timeout = 30000)
    public void splitQueriesStayWithinTheLimitAndReadEveryRowOnce() throws Exception {
        Map<String, Set<String>> filters = new HashMap<>();
        filters.put("Period", new HashSet<>(Arrays.asList("P1", "P2", "P3")));
        // The E4 row has an empty FMONEY and is still read; E5 uses P4, which the Period filter
        // excludes, so 8 of the 9 rows are expected.
        OlapMultipleSplitSQLBuilder split = startSplit("Entity,Account,Period,FMONEY\nE1,A1,P1,1\nE1,A1,P2,2\nE1,A2,P1,3\n"
                + "E2,A1,P1,4\nE2,A1,P2,5\nE2,A1,P3,6\nE3,A1,P1,7\nE4,A2,P2,\nE5,A1,P4,9\n", filters,
                "Entity", "Account", "Period");
        List<List<Object>> rows = new ArrayList<>();
        assertEquals(5, readAll(split, rows, 2));
        assertEquals(8, rows.size());
        // The set size equal to the list size shows that no row is read by two sub-queries.
        assertEquals(8, new HashSet<>(rows).size());
    }

    /** A group still over the limit when no split dimension is left is read by one query of its own. */
    @Test(timeout = 30000)
    public void groupOverTheLimitAfterTheLastSplitDimensionIsReadWhole() throws Exception {
        // E1 has three rows, all under A1, so splitting on Account leaves 3 rows over the limit,
        // and those are read by one query.
        OlapMultipleSplitSQLBuilder split = startSplit("Entity,Account,Period,FMONEY\nE1,A1,P1,1\nE1,A1,P2,2\nE1,A1,P3,3\n"
                + "E2,A1,P1,4\n", new HashMap<>(), "Entity", "Account");
        List<List<Object>> rows = new ArrayList<>();
        // maxRows is 3 here because the whole E1/A1 group comes in a single query.
        assertEquals(2, readAll(split, rows, 3));
        assertEquals(4, rows.size());
        assertEquals(4, new HashSet<>(rows).size());
    }

    /** A split whose statistics query fails on the pipe's worker fails next() instead of leaving it waiting. */
    @Test(timeout = 30000)
    public void failedSplitFailsNext() throws Exception {
        // E1's three rows exceed the limit, so the split has to query the second split dimension,
        // Segment, which the cube does not have.
        OlapMultipleSplitSQLBuilder split = startSplit("Entity,Account,FMONEY\nE1,A1,1\nE1,A2,2\nE1,A3,3\n", new HashMap<>(),
                "Entity", "Segment");
        try {
            split.next();
            fail();
        } catch (KDBizException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Segment"));
        } finally {
            // close runs whether next() fails or not, so the builder is always released.
            split.close();
        }
    }

    /**
     * As FSAOlapDataSyncTaskBuilder does: statistics of the first split dimension, then the split builder, limit 2,
     * selecting every dimension of the cube.
     */
    private static OlapMultipleSplitSQLBuilder startSplit(String csv, Map<String, Set<String>> filters, String... splitDims)
            throws Exception {
        String cube = "CUBE" + ID.genLongId();
        // FMONEY is the measure column; every other header column becomes a dimension.
        OlapCube.load(cube, new StringReader(csv), "FMONEY");
        save("bcm_model", "number", cube);
        // Statistics cover only the first split dimension; the builder splits further on the later
        // ones as groups exceed the limit.
        FSAOlapDataStatisticsInfo stats = KdOlapServerHelper.queryDimMemComboStatistics(cube, splitDims[0], null, filters,
                false, false);
        OlapMultipleSplitSQLBuilder split = new OlapMultipleSplitSQLBuilder(cube, filters, false, stats, 2,
                Arrays.asList(splitDims), false);
        // Every header column before FMONEY is selected under type key 1, in header order.
        split.batchAddSelectDimensions(Collections.singletonMap(1,
                Arrays.asList(csv.substring(0, csv.indexOf(",FMONEY")).split(","))));
        // The split must be started before next() is called.
        split.startSplitTask();
        return split;
    }

    /** Runs every query of the split, each reading what its count expects and at most maxRows; gives the query count. */
    private static int readAll(OlapMultipleSplitSQLBuilder split, List<List<Object>> rows, int maxRows) {
        int queries = 0;
        for (OlapSQLBuilder sub; (sub = split.next()) != null; queries++) {
            // Each reader row has one more column than the selected dimensions; the first is
            // dropped so that rows compare by dimension members.
            int width = split.getSelectDimensionMap().get(1).size() + 1;
            long cnt = KdOlapServerHelper.queryDataToReader(sub, null, (info, reader) -> {
                long n = 0;
                for (; reader.next(); n++) {
                    Object[] row = new Object[width];
                    reader.getValues(row);
                    rows.add(Arrays.asList(row).subList(1, width));
                }
                return n;
            });
            // Each sub-query must read no more than maxRows and exactly the combination count the
            // split gave it.
            assertTrue(sub + " read " + cnt, cnt <= maxRows && cnt == sub.getDimCombCnt());
        }
        split.close();
        return queries;
    }

    /** As the OLAP data sync (types 20, 21) queries by member combinations: the batches' statements read each row once. */
    @Test
    public void combinationBatchesOfThreeVaryingDimensionsReadEachRowOnce() throws Exception {
        String cube = "CUBE" + ID.genLongId();
        // 5 × 3 × 2 = 30 combinations, one cube row each.
        String[][] members = {{"E1", "E2", "E3", "E4", "E5"}, {"A1", "A2", "A3"}, {"P1", "P2"}};
        StringBuilder csv = new StringBuilder("Entity,Account,Period,FMONEY\n");
        IntArraySequenceIteratorBuilder combinations = new IntArraySequenceIteratorBuilder();
        for (String[] dim : members) {
            combinations.addArrayValue(dim);
        }
        // Each combination is written as its members, each followed by a comma, and the step then
        // appends the value 1 and a newline.
        for (IntArraySequenceIterator it = combinations.build(); it.hasNext(); csv.append("1\n")) {
            it.next().forEach(member -> csv.append(member).append(','));
        }
        OlapCube.load(cube, new StringReader(csv.toString()), "FMONEY");
        save("bcm_model", "number", cube);

        List<String> dims = Arrays.asList("Entity", "Account", "Period");
        // A second iterator is built, because the first one was used up writing the CSV; for each
        // row key, the callback adds one changed-dimension filter per position.
        OlapMultipleSQLBuilder builder = new OlapMultipleSQLBuilder(cube, combinations.build(), (rowKey, sql) -> {
            for (int i = 0; i < rowKey.length; i++) {
                sql.addChangedDimFilter(dims.get(i), rowKey[i]);
            }
        });
        builder.batchAddSelectDimensions(Collections.singletonMap(1, dims));
        List<List<Object>> rows = new ArrayList<>();
        while (builder.hasNext()) {
            KdOlapServerHelper.queryDataToReader(builder.next(), null, (info, reader) -> {
                while (reader.next()) {
                    Object[] row = new Object[4];
                    reader.getValues(row);
                    rows.add(Arrays.asList(row).subList(1, 4));
                }
                return 0L;
            });
        }
        // All 30 rows come back, and none is repeated across batches.
        assertEquals(30, rows.size());
        assertEquals(30, new HashSet<>(rows).size());
    }
}
