package kd.fi.gl.mservice;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.formula.platform.engine.FormulaEngine;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Stand-in for the general ledger's micro service for financial analysis, reached through
 * IDataMServiceUtil. It answers from its tables: gl_balance (an account's balance in an org, book
 * type, account table and period: the opening balance, the period's debit and credit, the year's
 * debit and credit so far), gl_manage_rptitem (an org's item of the report rptunit, summing the
 * accounts listed in "accounts"; a leading "-" subtracts one) and gl_kpi (a KPI whose formula
 * takes report items as [number]). The periods are given by id, so the org view and the period
 * type narrow nothing here.
 */
public class FdaKpiService {

    private static final Map<String, String> REPORTS = new LinkedHashMap<>();

    static {
        REPORTS.put("balancesheet", "gl_balancesheet");
        REPORTS.put("income", "gl_showincome");
        REPORTS.put("cashflow", "gl_cashflowstat");
    }

    /**
     * Per period, each report item's values by number, summed over the orgs: the opening and closing
     * balance for the balance sheet; the period's and the year's amount (debit less credit) for the
     * income statement and the cash flow.
     */
    public Map<Long, Map<String, BigDecimal[]>> getReportItemValues(String reportTypeCode, Collection<Long> orgIds,
            Long orgViewId, Long acctBookTypeId, Long acctTableId, Long periodTypeId, Collection<Long> periodIds,
            int amtPrecision) {
        String report = reportTypeCode == null ? null : REPORTS.get(reportTypeCode.toLowerCase(Locale.ENGLISH));
        if (report == null) {
            throw new KDBizException("The general ledger has no report of type " + reportTypeCode);
        }
        boolean balanceSheet = "gl_balancesheet".equals(report);
        Map<String, BigDecimal[]> accounts = new HashMap<>();
        QFilter filter = new QFilter("org", "in", orgIds).and("booktype", "=", acctBookTypeId)
                .and("accounttable", "=", acctTableId).and("period", "in", periodIds);
        for (DynamicObject row : QueryServiceHelper.query("gl_balance",
                "org,period,account,beginlocal,debitlocal,creditlocal,yeardebitlocal,yearcreditlocal", filter.toArray())) {
            BigDecimal begin = amount(row, "beginlocal");
            BigDecimal change = amount(row, "debitlocal").subtract(amount(row, "creditlocal"));
            BigDecimal[] values = balanceSheet ? new BigDecimal[] {begin, begin.add(change)}
                    : new BigDecimal[] {change, amount(row, "yeardebitlocal").subtract(amount(row, "yearcreditlocal"))};
            accounts.merge(row.getLong("period") + "!" + row.getLong("org") + "!" + row.getString("account"), values,
                    (a, b) -> add(a, b, 1));
        }
        List<DynamicObject> items = QueryServiceHelper.query("gl_manage_rptitem", "org,number,accounts",
                new QFilter("rptunit", "=", report).and("org", "in", orgIds).toArray());
        Map<Long, Map<String, BigDecimal[]>> result = new LinkedHashMap<>();
        for (Long periodId : periodIds) {
            Map<String, BigDecimal[]> values = new HashMap<>();
            for (DynamicObject item : items) {
                BigDecimal[] sum = {BigDecimal.ZERO, BigDecimal.ZERO};
                for (String account : item.getString("accounts").split(",")) {
                    String number = account.trim().replaceFirst("^-", "");
                    BigDecimal[] amounts = accounts.get(periodId + "!" + item.getLong("org") + "!" + number);
                    if (amounts != null) {
                        sum = add(sum, amounts, account.trim().startsWith("-") ? -1 : 1);
                    }
                }
                values.merge(item.getString("number"), sum, (a, b) -> add(a, b, 1));
            }
            values.replaceAll((number, v) -> new BigDecimal[] {v[0].setScale(amtPrecision, RoundingMode.HALF_UP),
                    v[1].setScale(amtPrecision, RoundingMode.HALF_UP)});
            result.put(periodId, values);
        }
        return result;
    }

    /** Per period, the report's rows in the order of the item numbers, each row the item's values. */
    public Map<Long, List<List<BigDecimal>>> getReportItemCalcValues(String reportTypeCode, Collection<Long> orgIds,
            Long orgViewId, Long acctBookTypeId, Long acctTableId, Long periodTypeId, Collection<Long> periodIds,
            int amtPrecision) {
        Map<Long, List<List<BigDecimal>>> result = new LinkedHashMap<>();
        getReportItemValues(reportTypeCode, orgIds, orgViewId, acctBookTypeId, acctTableId, periodTypeId, periodIds,
                amtPrecision).forEach((periodId, values) -> {
                    List<List<BigDecimal>> rows = new ArrayList<>();
                    new TreeMap<>(values).values().forEach(v -> rows.add(Arrays.asList(v)));
                    result.put(periodId, rows);
                });
        return result;
    }

    /**
     * Every KPI of the period by number: its number, name and value. A formula's [number] is the
     * report item's closing balance (balance sheet) or the period's amount (income, cash flow).
     */
    public Map<String, Map<String, Object>> getKpi(Collection<Long> orgIds, Long orgViewId, Long acctBookTypeId,
            Long acctTableId, Long periodTypeId, Long periodId, int amtPrecision) {
        Map<String, BigDecimal> items = new HashMap<>();
        for (String type : REPORTS.keySet()) {
            int column = "balancesheet".equals(type) ? 1 : 0;
            getReportItemValues(type, orgIds, orgViewId, acctBookTypeId, acctTableId, periodTypeId,
                    Collections.singletonList(periodId), amtPrecision).get(periodId)
                    .forEach((number, values) -> items.put(number, values[column]));
        }
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        for (DynamicObject kpi : QueryServiceHelper.query("gl_kpi", "number,name,formula", null)) {
            Map<String, BigDecimal> variables = new HashMap<>();
            Matcher m = Pattern.compile("\\[(.*?)]").matcher(kpi.getString("formula"));
            StringBuffer formula = new StringBuffer();
            while (m.find()) {
                String name = "v" + variables.size();
                variables.put(name, items.get(m.group(1).trim()));
                m.appendReplacement(formula, name);
            }
            m.appendTail(formula);
            Map<String, Object> values = new LinkedHashMap<>();
            values.put("number", kpi.getString("number"));
            values.put("name", kpi.getString("name"));
            values.put("value", ((BigDecimal) FormulaEngine.runFormula(formula.toString(), variables))
                    .setScale(amtPrecision, RoundingMode.HALF_UP));
            result.put(kpi.getString("number"), values);
        }
        return result;
    }

    private static BigDecimal amount(DynamicObject row, String field) {
        BigDecimal value = row.getBigDecimal(field);
        return value == null ? BigDecimal.ZERO : value;
    }

    private static BigDecimal[] add(BigDecimal[] a, BigDecimal[] b, int sign) {
        return new BigDecimal[] {a[0].add(b[0].multiply(BigDecimal.valueOf(sign))),
                a[1].add(b[1].multiply(BigDecimal.valueOf(sign)))};
    }
}
