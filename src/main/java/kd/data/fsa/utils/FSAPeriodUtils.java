/*
 * Turns a date range into the ids of bd_period records of one period type; the FSAPeriod overload
 * reduces its two periods to dates and delegates to the date overload.
 */
package kd.data.fsa.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.data.fsa.model.rpt.config.FSAPeriod;

public class FSAPeriodUtils {

    /**
     * Uses the start date of startPeriod and the end date of endPeriod, so both boundary periods
     * fall inside the range; neither argument may be null.
     */
    public static List<Long> getIdBetweenPeriods(Long periodType, FSAPeriod startPeriod, FSAPeriod endPeriod) {
        return  getIdBetweenPeriods(periodType, startPeriod.getStartDate(), endPeriod.getEndDate());
    }
    public static List<Long> getIdBetweenPeriods(Long periodType, Date startDate, Date endDate) {
        // A period is kept only if it lies wholly inside the range: it must begin on or after
        // startDate and end on or before endDate. For example, with monthly periods and a
        // startDate in mid-March, March itself is left out.
        QFilter periodTypeFilter = new QFilter("periodtype", QCP.equals, periodType);
        QFilter beginDateFilter = new QFilter("begindate", QCP.large_equals, startDate);
        QFilter endDateFilter = new QFilter("enddate", QCP.less_equals, endDate);
        QFilter[] filters = new QFilter[]{periodTypeFilter, beginDateFilter, endDateFilter};
        List<Long> periodIds = new ArrayList<>();
        // try-with-resources closes the DataSet; no ordering is passed, so the ids come back in
        // whatever order the query yields.
        try(DataSet rows = QueryServiceHelper.queryDataSet("FSARptDataSyncHelper.synData",
                "bd_period", "id", filters, null)) {
            while(rows.hasNext()) {
                Row row = rows.next();
                periodIds.add(row.getLong("id"));
            }
        }
        return periodIds;
    }
}
