package kd.data.fsa.olap;

import static kd.data.fsa.TestRows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import kd.bos.id.ID;
import kd.bos.olap.dataSources.OlapCube;
import kd.data.fsa.utils.KdOlapServerHelper;

public class OlapMultipleSplitSQLBuilderTest {

    @Test(timeout = 30000)
    public void splitQueriesStayWithinTheLimitAndReadEveryRowOnce() throws Exception {
        String cube = "CUBE" + ID.genLongId();
        OlapCube.load(cube, new StringReader("Entity,Account,Period,FMONEY\nE1,A1,P1,1\nE1,A1,P2,2\nE1,A2,P1,3\n"
                + "E2,A1,P1,4\nE2,A1,P2,5\nE2,A1,P3,6\nE3,A1,P1,7\nE4,A2,P2,\nE5,A1,P4,9\n"), "FMONEY");
        save("bcm_model", "number", cube);

        Map<String, Set<String>> filters = new HashMap<>();
        filters.put("Period", new HashSet<>(Arrays.asList("P1", "P2", "P3")));
        List<String> splitDims = Arrays.asList("Entity", "Account", "Period");
        // as FSAOlapDataSyncTaskBuilder does: statistics of the first split dimension, then the split builder
        FSAOlapDataStatisticsInfo stats = KdOlapServerHelper.queryDimMemComboStatistics(cube, "Entity", null, filters, false, false);
        OlapMultipleSplitSQLBuilder split = new OlapMultipleSplitSQLBuilder(cube, filters, false, stats, 2, splitDims, false);
        split.batchAddSelectDimensions(Collections.singletonMap(1, splitDims));
        split.startSplitTask();

        List<List<Object>> rows = new ArrayList<>();
        int queries = 0;
        for (OlapSQLBuilder sub; (sub = split.next()) != null; queries++) {
            long cnt = KdOlapServerHelper.queryDataToReader(sub, null, (info, reader) -> {
                long n = 0;
                for (; reader.next(); n++) {
                    Object[] row = new Object[4];
                    reader.getValues(row);
                    rows.add(Arrays.asList(row).subList(1, 4));
                }
                return n;
            });
            assertTrue(sub + " read " + cnt, cnt <= 2 && cnt == sub.getDimCombCnt());
        }
        split.close();
        assertEquals(5, queries);
        assertEquals(8, rows.size());
        assertEquals(8, new HashSet<>(rows).size());
    }
}
