/*
 * Loads a small in-memory OLAP cube and checks the OLAP helper. It covers streaming grouped rows
 * to a reader callback, counting distinct members under filters, per-member combination
 * statistics, and checking which members exist.
 */
package kd.data.fsa.utils;

import static kd.data.fsa.TestRows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.id.ID;
import kd.bos.olap.dataSources.OlapCube;
import kd.data.fsa.olap.FSAOlapDataStatisticsInfo;
import kd.data.fsa.olap.OlapSQLBuilder;

public class KdOlapServerHelperTest {

    /**
     * A random cube name keeps runs apart; static so the class setup and the test share it.
     */
    static final String CUBE = "CUBE" + ID.genLongId();

    /** A cube of 9 cells (E4's without a value) and its consolidation model, which names the cube. */
    @BeforeClass
    public static void putCube() throws Exception {
        // The two E1,A1,P1 lines fall into one cell, so 10 lines make 9 cells; E4's line has no
        // FMONEY value.
        OlapCube.load(CUBE, new StringReader("Entity,Account,Period,FMONEY\nE1,A1,P1,10\nE1,A1,P2,5\nE1,A1,P1,2\n"
                + "E1,A2,P1,30\nE2,A1,P1,1\nE2,A1,P2,2\nE2,A1,P3,3\nE3,A1,P1,4\nE4,A2,P2,\nE5,A1,P4,9\n"), "FMONEY");
        // A consolidation model row numbered with the cube's name.
        save("bcm_model", "number", CUBE);
    }

    @Test
    public void selectDistinctStatisticsAndValidMembers() {
        OlapSQLBuilder builder = new OlapSQLBuilder(CUBE);
        // Selects Entity and Account, grouped, under key 1.
        builder.batchAddSelectDimensions(Collections.singletonMap(1, Arrays.asList("Entity", "Account")));
        builder.addDimFilter("Period", "P1");
        List<List<Object>> rows = new ArrayList<>();
        // The callback reads the reader to the end, and its return value becomes the method's
        // result, here the row count.
        long cnt = KdOlapServerHelper.queryDataToReader(builder, null, (info, reader) -> {
            while (reader.next()) {
                Object[] row = new Object[reader.getFieldCount()];
                reader.getValues(row);
                rows.add(Arrays.asList(row));
            }
            return (long) rows.size();
        });
        // Under P1 the groups are (E1,A1) 10 + 2 = 12, (E1,A2) 30, (E2,A1) 1 and (E3,A1) 4, four
        // rows in all.
        assertEquals(4, cnt);
        // The value column comes first, ahead of the selected dimensions.
        assertEquals(Arrays.asList(new BigDecimal(12), "E1", "A1"), rows.get(0));
        assertEquals(Arrays.asList(new BigDecimal(4), "E3", "A1"), rows.get(3));

        // distinct entities under the builder's Period filter and the given Account filter
        assertEquals(Long.valueOf(3), KdOlapServerHelper.queryOlapDataDistinctDimFilter(Collections.singletonList("Entity"),
                Collections.singletonMap("Account", Collections.singleton("A1")), builder));
        // Across the whole cube, A2 holds E1 and E4, so the count is 2 even though E4's cell has
        // no value.
        assertEquals(Long.valueOf(2), KdOlapServerHelper.statisticsTotalCount(CUBE, "Entity",
                Collections.singletonMap("Account", Collections.singleton("A2"))));

        Map<String, Set<String>> periods = Collections.singletonMap("Period", new HashSet<>(Arrays.asList("P1", "P2", "P3")));
        FSAOlapDataStatisticsInfo stats = KdOlapServerHelper.queryDimMemComboStatistics(CUBE, "Entity", "Account", periods, true,
                false);
        // P4 is outside the filter, leaving 8 cells. The pairs are (E1,A1), (E1,A2), (E2,A1),
        // (E3,A1) and (E4,A2), 5 in all, and one cell is counted as skipped.
        assertEquals(8, stats.getTotalRecCnt());
        assertEquals(5, stats.getTotalDimComboCnt());
        assertEquals(1, stats.getSkipRecCnt());
        // E2 has A1 in P1, P2 and P3, so its count is 3.
        assertEquals(Integer.valueOf(3), stats.getDimMemberComboStatistics().get("E2").get("A1"));

        assertEquals(new HashSet<>(Arrays.asList("E1", "E5")),
                KdOlapServerHelper.getValidDimMemberSet(CUBE, "Entity", new String[] {"E1", "E5"}));
        // Unknown members such as E9 are dropped from the result.
        assertEquals(Collections.singleton("E1"), KdOlapServerHelper.getValidDimMemberSet(CUBE, "Entity", new String[] {"E1", "E9"}));
        // A null member array yields null, not an empty set.
        assertNull(KdOlapServerHelper.getValidDimMemberSet(CUBE, "Entity", null));
    }
}
