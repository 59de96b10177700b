/*
 * Checks the GL report provider against rows saved straight into the GL entities. It covers
 * account books found by org and book type, one pair at a time and in bulk, and enabled report
 * items per standard report type. It also covers KPI values and report item values worked out from
 * the balances that FSARptDataSyncHelperTest.glRows writes.
 */
package kd.data.fsa.utils;

import static kd.data.fsa.TestRows.save;
import static kd.data.fsa.utils.FSARptDataSyncHelperTest.glRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.id.ID;
import kd.data.disf.model.impl.IDataMapEntry;
import kd.data.fsa.common.enums.FSAStandardReportTypeEnum;
import kd.data.fsa.model.rpt.config.gl.KDGLAccountBook;

public class FSAGLReportDataProviderTest {

    @Test
    public void accountBooksOfOrgBookPairs() {
        long org = ID.genLongId();
        long other = ID.genLongId();
        // Each book carries a different period type, 11, 12 or 13, so each lookup's result can be
        // told apart.
        save("gl_accountbook", "org", org, "bookstype", 1L, "periodtype", 11L);
        save("gl_accountbook", "org", org, "bookstype", 2L, "periodtype", 12L);
        save("gl_accountbook", "org", other, "bookstype", 1L, "periodtype", 13L);

        KDGLAccountBook book = FSAGLReportDataProvider.getGLAcctBookAndPeriodTypeCode(org, 1L);
        assertEquals(Long.valueOf(11L), book.getAcctBook().getPeriodType());
        // The other org has only book type 1, so the pair (other, 2) finds no book and gives null.
        assertNull(FSAGLReportDataProvider.getGLAcctBookAndPeriodTypeCode(other, 2L));
        // The map is read with fresh IDataMapEntry instances below, so its keys must match on
        // their org and book values.
        Map<IDataMapEntry<Long, Long>, KDGLAccountBook> books = FSAGLReportDataProvider.getGLAcctBookAndPeriodTypeCode(
                Arrays.asList(new IDataMapEntry<>(org, 2L), new IDataMapEntry<>(other, 1L)));
        assertEquals(Long.valueOf(12L), books.get(new IDataMapEntry<>(org, 2L)).getAcctBook().getPeriodType());
        assertEquals(Long.valueOf(13L), books.get(new IDataMapEntry<>(other, 1L)).getAcctBook().getPeriodType());
    }

    @Test
    public void reportItemsOfEachReportType() {
        long org = ID.genLongId();
        String[] units = {"gl_balancesheet", "gl_showincome", "gl_cashflowstat"};
        for (int type = 0; type < 3; type++) {
            save("gl_manage_rptitem", "org", org, "number", "I" + type, "name", "item " + type, "rptunit", units[type],
                    "enable", "1", "status", "C");
        }
        // A disabled balance sheet item that must not appear beside I0.
        save("gl_manage_rptitem", "org", org, "number", "off", "rptunit", units[0], "enable", "0", "status", "C");
        for (FSAStandardReportTypeEnum type : FSAStandardReportTypeEnum.values()) {
            List<String> numbers = FSAGLReportDataProvider.getGLReportItems(type, Collections.singletonList(org), null)
                    .stream().map(item -> item.getNumber()).collect(Collectors.toList());
            // Each report type yields exactly its own enabled item.
            assertEquals(Collections.singletonList("I" + type.getCode()), numbers);
        }
        // With a null type the map spans all types and is keyed by item name, so item 1 maps to
        // number I1.
        assertEquals("I1", FSAGLReportDataProvider.getGLReportItemMap(null, Collections.singletonList(org), null)
                .get("item 1").getNumber());
    }

    @Test
    public void kpisAndReportRowsOfAPeriod() {
        long org = ID.genLongId();
        long period = ID.genLongId();
        // Writes the balance sheet items G1 and G2 and one period's balances for book 1 and
        // account table 2.
        glRows(0, org, 1L, 2L, period);
        // R1 is an income item that negates account 2001, so its period amount is the 10 credited
        // to it.
        save("gl_manage_rptitem", "org", org, "number", "R1", "accounts", "-2001", "rptunit", "gl_showincome");
        // The formula refers to items in brackets; the spaces inside [ R1 ] must still resolve.
        save("gl_kpi", "number", "K1", "name", "closing assets per period's payables", "formula", "[G1] / [ R1 ]");

        Map<String, Map<String, Object>> kpis = FSAGLReportDataProvider.getGLAllkpis(Collections.singletonList(org), 1L, 2L,
                3L, period, 0L, 2);
        // G1's closing balance is 120 + 55 = 175, and R1's period amount is 10. 175 / 10 gives
        // 17.50, printed with two decimals.
        assertEquals("17.50", kpis.get("K1").get("value").toString());
        // Per period, one [begin, end] pair per item. G1 begins at 100 + 50 = 150 and ends at 120
        // + 55 = 175. G2 negates 2001: it begins at 40 and ends at -(-40 - 10) = 50.
        assertEquals("{" + period + "=[[150.00, 175.00], [40.00, 50.00]]}", FSAGLReportDataProvider.getReportItemCalcValues(
                "balancesheet", Collections.singletonList(org), 0L, 1L, 2L, 3L, Collections.singletonList(period), 2).toString());
    }
}
