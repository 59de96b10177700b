/*
 * Checks that synData rebuilds report facts from ledger data. GL report items and balances are
 * saved, then mappings whose formulas derive F1 and F2 from those items, and the org's unmarked
 * facts are compared per item and period. Earlier facts of a mapped book are replaced, and facts
 * of a book no mapping of their type names are kept. A failing ledger call leaves earlier facts
 * unmarked, and a period-range overload syncs each period of the type within the range. glRows is
 * shared with FSAGLReportDataProviderTest.
 */
package kd.data.fsa.utils;

import static kd.data.fsa.TestRows.addEntry;
import static kd.data.fsa.TestRows.newObj;
import static kd.data.fsa.TestRows.period;
import static kd.data.fsa.TestRows.periodModel;
import static kd.data.fsa.TestRows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class FSARptDataSyncHelperTest {

    /**
     * Indexed by report type code: 0 balance sheet, 1 income, 2 cash flow; a GL unit and a fact
     * entity at the same index belong together.
     */
    private static final String[] GL_REPORTS = {"gl_balancesheet", "gl_showincome", "gl_cashflowstat"};
    private static final String[] FACTS = {"fsa_rptbalance", "fsa_rptincomestat", "fsa_rptcashflow"};

    /** GL items G1 (accounts 1001, 1002) and G2 (less 2001) of the report type; balances in each period. */
    static void glRows(int type, long org, long book, long table, long... periods) {
        // G1 sums accounts 1001 and 1002; the leading minus in G2's -2001 negates that account.
        save("gl_manage_rptitem", "org", org, "number", "G1", "accounts", "1001,1002", "rptunit", GL_REPORTS[type],
                "enable", "1", "status", "C");
        save("gl_manage_rptitem", "org", org, "number", "G2", "accounts", "-2001", "rptunit", GL_REPORTS[type],
                "enable", "1", "status", "C");
        for (long period : periods) {
            // Columns are account, begin, debit, credit, year debit and year credit. For 1001 the
            // closing balance is 100 + 30 - 10 = 120, the period amount 20, and the year amount 80
            // - 20 = 60.
            int[][] amounts = {{1001, 100, 30, 10, 80, 20}, {1002, 50, 5, 0, 5, 0}, {2001, -40, 0, 10, 0, 25}};
            for (int[] a : amounts) {
                save("gl_balance", "org", org, "booktype", book, "accounttable", table, "period", period, "account",
                        String.valueOf(a[0]), "beginlocal", BigDecimal.valueOf(a[1]), "debitlocal", BigDecimal.valueOf(a[2]),
                        "creditlocal", BigDecimal.valueOf(a[3]), "yeardebitlocal", BigDecimal.valueOf(a[4]),
                        "yearcreditlocal", BigDecimal.valueOf(a[5]));
            }
        }
    }

    /** A mapping of the report type: F1 = [G1] - [G2], F2 = [F1] * 2. */
    private static long mapping(int type, String glType, long org, long book, long table, long periodType) {
        long stdrpt = save("fsa_stdrpts", "number", "R" + type, "rpttype", String.valueOf(type));
        // The GL report type is passed apart from the standard report's type, so a test can name a
        // type the ledger lacks.
        DynamicObject mapping = newObj("fsa_rptmappings", "acctorg", org, "acctbooktype", book, "accounttable", table, "acctperiodtype",
                periodType, "srcstdrpt", stdrpt, "mappingrpttype", glType, "mappingsrctype", "0");
        // F2 refers to F1, so F1 must be worked out first. On the balance sheet F1 is 150 - 40 =
        // 110 and 175 - 50 = 125, and F2 doubles that to 220 and 250.
        String[][] entries = {{"F1", "[G1] - [G2]"}, {"F2", "[F1] * 2"}};
        for (String[] e : entries) {
            addEntry(mapping, "fsa_rptmappingent", "srcrptitem", save("fsa_rptitems", "number", e[0]), "calcformular", e[1]);
        }
        return (Long) save(mapping).getPkValue();
    }

    private static long[] scope() {
        // Holds org id, book type, account table and period type, in that order, as s[0] to s[3]
        // in the tests.
        return new long[] {ID.genLongId(), save("bd_accountbookstype", "number", "B"), save("bd_accounttable", "number", "T"),
                save("bd_periodtype")};
    }

    /** The org's unmarked facts: "item period=v1/v2", sorted. */
    private static String facts(int type, long org) {
        // Balance sheet facts hold begin and end values; the other two types hold current and year
        // values.
        String[] values = type == 0 ? new String[] {"beginvalue", "endvalue"} : new String[] {"curvalue", "yearvalue"};
        Map<String, String> rows = new TreeMap<>();
        for (DynamicObject row : QueryServiceHelper.query(FACTS[type], "srcitem.number,period," + String.join(",", values),
                new QFilter("org", "=", org).and("del", "=", 0L).toArray())) {
            // The TreeMap sorts the keys so the string is stable, and stripTrailingZeros makes
            // 110.00 print as 110.
            rows.put(row.getString("srcitem.number") + " " + row.get("period"), row.getBigDecimal(values[0]).stripTrailingZeros()
                    .toPlainString() + "/" + row.getBigDecimal(values[1]).stripTrailingZeros().toPlainString());
        }
        return rows.toString();
    }

    private static boolean exists(int type, long id) throws InterruptedException {
        // Polls up to 200 times, 20 ms apart, about four seconds in all, while the row still
        // exists, then reports whether it is still there.
        for (int i = 0; i < 200 && QueryServiceHelper.exists(FACTS[type], new QFilter("id", "=", id).toArray()); i++) {
            Thread.sleep(20);
        }
        return QueryServiceHelper.exists(FACTS[type], new QFilter("id", "=", id).toArray());
    }

    /** One call over a mapping of each report type, run twice: each type's facts are replaced, not added to. */
    @Test
    public void eachReportTypeIsSyncedFromTheLedgerAndReplacesEarlierFacts() throws InterruptedException {
        // The income and cash flow rows come from the same balances. G1's period amount is 20 + 5
        // = 25 and its year amount 60 + 5 = 65. G2's are 10 and 25, so F1 is 15/40 and F2 30/80.
        String[] expected = {"{F1 %1$d=110/125, F2 %1$d=220/250}", "{F1 %1$d=15/40, F2 %1$d=30/80}",
                "{F1 %1$d=15/40, F2 %1$d=30/80}"};
        long[] s = scope();
        long period = ID.genLongId();
        long[] earlier = new long[3];
        List<Long> mappings = new ArrayList<>();
        for (int type = 0; type < 3; type++) {
            // Balances do not depend on report type, so they are written once with type 0; the
            // later calls only add each type's G1 and G2 items.
            glRows(type, s[0], s[1], s[2], type == 0 ? new long[] {period} : new long[0]);
            // A stale fact for the same org, period and book, which the sync must remove.
            earlier[type] = save(FACTS[type], "org", s[0], "period", period, "acctbooktype", s[1]);
            mappings.add(mapping(type, String.valueOf(type), s[0], s[1], s[2], s[3]));
        }
        // Running twice shows the second run replaces the first run's facts instead of adding a
        // second set.
        for (int run = 0; run < 2; run++) {
            FSARptDataSyncHelper.synData(ID.genLongId(), mappings, Collections.singletonList(s[0]),
                    Collections.singletonList(period));
        }
        for (int type = 0; type < 3; type++) {
            assertEquals(String.format(expected[type], period), facts(type, s[0]));
            assertFalse(exists(type, earlier[type]));
        }
    }

    @Test
    public void factsOfABookThatNoMappingOfTheirTypeNamesAreKept() {
        long[] s = scope();
        // A second book type that only the income mapping below names.
        long otherBook = save("bd_accountbookstype", "number", "B2");
        long period = ID.genLongId();
        glRows(0, s[0], s[1], s[2], period);
        glRows(1, s[0], otherBook, s[2], period);
        // A balance sheet fact under the book that no balance sheet mapping names, so the sync
        // must leave it alone.
        long kept = save("fsa_rptbalance", "org", s[0], "period", period, "acctbooktype", otherBook);

        FSARptDataSyncHelper.synData(ID.genLongId(), Arrays.asList(mapping(0, "0", s[0], s[1], s[2], s[3]),
                mapping(1, "1", s[0], otherBook, s[2], s[3])), Collections.singletonList(s[0]), Collections.singletonList(period));

        assertTrue(QueryServiceHelper.exists("fsa_rptbalance", new QFilter("id", "=", kept).and("del", "=", 0L).toArray()));
    }

    @Test
    public void aFailingLedgerCallRestoresTheEarlierFacts() {
        long[] s = scope();
        long period = ID.genLongId();
        glRows(0, s[0], s[1], s[2], period);
        long earlier = save("fsa_rptbalance", "org", s[0], "period", period, "acctbooktype", s[1]);
        long good = mapping(0, "0", s[0], s[1], s[2], s[3]);
        // GL type 3 is not one the ledger has, so the sync fails with the message checked below.
        long unknownType = mapping(0, "3", s[0], s[1], s[2], s[3]);
        try {
            FSARptDataSyncHelper.synData(ID.genLongId(), Arrays.asList(good, unknownType), Collections.singletonList(s[0]),
                    Collections.singletonList(period));
            fail();
        } catch (KDBizException e) {
            assertEquals("The general ledger has no report of type null", e.getMessage());
        }
        // Reducing to one string shows the org has exactly the earlier row, still with del 0.
        // Nothing from the good mapping survived, and the earlier fact was not left marked.
        assertEquals(earlier + " del=0", QueryServiceHelper.query("fsa_rptbalance", "id,del", new QFilter("org", "=", s[0])
                .toArray()).stream().map(row -> row.get("id") + " del=" + row.get("del")).reduce("", String::concat));
    }

    @Test
    public void thePeriodsOfARangeAreSynced() {
        long[] s = scope();
        long jan = period(s[3], 0, 30);
        long feb = period(s[3], 31, 58);
        // Same span as jan but a different period type, so it falls outside the range even though
        // it has balances.
        long other = period(ID.genLongId(), 0, 30);
        glRows(1, s[0], s[1], s[2], jan, feb, other);
        long mapping = mapping(1, "1", s[0], s[1], s[2], s[3]);

        // The overload takes one mapping, the org, the period type and the start and end periods
        // instead of lists.
        FSARptDataSyncHelper.synData(ID.genLongId(), mapping, s[0], s[3], periodModel(jan), periodModel(feb));

        // Both jan and feb get the same values, since glRows writes identical balances to every
        // period.
        assertEquals(String.format("{F1 %1$d=15/40, F1 %2$d=15/40, F2 %1$d=30/80, F2 %2$d=30/80}", jan, feb), facts(1, s[0]));
    }
}
