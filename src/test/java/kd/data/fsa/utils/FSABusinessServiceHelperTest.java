/*
 * Tests the fact-row operations on fsa_rptbalance. Rows are told apart by their del value: 0 for
 * live rows, or a token. The test runs one sequence of calls, mark, roll back, mark, delete and
 * save-rollback, and after each step counts the rows by org and del value. A row of another org
 * and a row marked with a different token are there to show what each call leaves alone.
 */
package kd.data.fsa.utils;

import static kd.data.fsa.TestRows.save;
import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.data.fsa.common.enums.FSAStandardReportTypeEnum;
import kd.data.fsa.model.rpt.operation.FSARptFactOperationParam;

public class FSABusinessServiceHelperTest {

    private static void fact(long org, long period, long del) {
        // Saves one fact row with the given org, period and del marker.
        save("fsa_rptbalance", "org", org, "period", period, "del", del);
    }

    private static int count(long org, long del) {
        return QueryServiceHelper.query("fsa_rptbalance", "id",
                new QFilter("org", "=", org).and("del", "=", del).toArray()).size();
    }

    @Test
    public void factsAreMarkedRolledBackAndDeletedByToken() {
        long org = ID.genLongId();
        long other = ID.genLongId();
        long period = ID.genLongId();
        long token = ID.genLongId();
        long otherToken = ID.genLongId();
        fact(org, period, 0);
        fact(org, period, 0);
        fact(org, period, otherToken);
        fact(other, period, 0);
        FSARptFactOperationParam param = new FSARptFactOperationParam(FSAStandardReportTypeEnum.Balance_Sheet,
                "fsa_rptbalance", Collections.singletonList(org), Collections.singletonList(period), null);
        FSABusinessServiceHelper helper = new FSABusinessServiceHelper();

        // Only the org's two rows with del 0 are marked; the row already holding otherToken is
        // left alone.
        assertEquals(2, helper.markDeleteReportFacts(param, token));
        // Rolling back with the same token puts those two rows back to del 0.
        assertEquals(2, helper.markDeleteRollbackReportFacts(param, token));
        assertEquals(2, count(org, 0));
        assertEquals(2, helper.markDeleteReportFacts(param, token));
        fact(org, period, 0);
        // This row's del is null, which is different from 0.
        save("fsa_rptbalance", "org", org, "period", period, "del", null);
        // Deletion goes by entity type and token, removing the two rows marked again above.
        assertEquals(2, helper.deleteReportFacts(param.getEntityType(), token));
        // The two rows it counts are the new del 0 row and the null row, since the otherToken row
        // is still counted afterwards.
        assertEquals(2, helper.saveRollBackReportFacts(param));
        assertEquals(0, count(org, 0));
        assertEquals(1, count(org, otherToken));
        // The other org's row is not matched by the param's org list, so it stays at del 0.
        assertEquals(1, count(other, 0));
    }
}
