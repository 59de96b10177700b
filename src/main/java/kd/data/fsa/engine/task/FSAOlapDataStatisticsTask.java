/*
 * Gathers statistics over OLAP query rows; callers get them from processOlapQueryReader, while
 * doTaskJob returns null. The reader method builds an FSAOlapDataStatisticsInfo keyed on one or
 * two primary dimension entries, then walks every row. Each row is counted, counted again as
 * skipped when its first-column measure is rejected, and passed on for dimension member counting.
 * refreshStatistics runs once the reader is exhausted. ignoreMeasureNull decides whether null or
 * non-numeric measures are rejected.
 */
package kd.data.fsa.engine.task;

import java.math.BigDecimal;

import kd.bos.exception.KDBizException;
import kd.bos.olap.dataSources.OlapDataReader;
import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.data.disf.model.impl.IDataMapEntry;
import kd.data.disf.task.IDataAbstractWorkTask;
import kd.data.fsa.olap.FSAOlapDataStatisticsInfo;

/**
 * 获取Olap中满足条件的事实统计数据，其中统计的一些关键性信息，比如不同维度成员数量信息等
 */
public class FSAOlapDataStatisticsTask extends IDataAbstractWorkTask<FSAOlapDataStatisticsInfo>{

    /**
     * 忽略空的度量数据
     */
    protected boolean ignoreMeasureNull;

    /**
     * 主要主体维度信息
     */
    IDataMapEntry<String,Integer>[] primaryDim;

    public FSAOlapDataStatisticsTask() {
        super(FSAOlapDataStatisticsTask.class.getSimpleName());
    }

    /**
     * primaryDim must hold one or two entries; the no-argument constructors leave it null, and
     * processOlapQueryReader then throws.
     */
    public FSAOlapDataStatisticsTask(boolean ignoreMeasureNull,IDataMapEntry<String,Integer>... primaryDim) {
        super(FSAOlapDataStatisticsTask.class.getSimpleName());
        this.ignoreMeasureNull = ignoreMeasureNull;
        this.primaryDim = primaryDim;
    }

    protected FSAOlapDataStatisticsTask(String taskKey) {
        super(taskKey);
    }

    public FSAOlapDataStatisticsInfo processOlapQueryReader(SelectCommandInfo selectCommandInfo, OlapDataReader dataReader) {
        FSAOlapDataStatisticsInfo olapDataStatisticsInfo = null;
        if (this.primaryDim != null && this.primaryDim.length == 1) {
            olapDataStatisticsInfo = new FSAOlapDataStatisticsInfo(this.primaryDim[0]);
        } else if (this.primaryDim != null && this.primaryDim.length == 2) {
            olapDataStatisticsInfo = new FSAOlapDataStatisticsInfo(this.primaryDim[0], this.primaryDim[1]);
        } else {
            throw new KDBizException("Invalid Parameter on initialize FSAOlapDataStatisticsInfo");
        }

        // A one-slot array serves as the out-parameter through which fetchMeasureValue hands back
        // the converted measure.
        Object[] measureValue = new Object[1];
        // A single buffer sized to the reader's field count is reused; every row overwrites it.
        final Object[] rowBuffer = new Object[dataReader.getFieldCount()];
        while (dataReader.next()) {
            dataReader.getValues(rowBuffer);
            olapDataStatisticsInfo.updateTotalCnt();
            // Rejected rows are still counted as fetched, and they still reach updateDimMemberCnt
            // below.
            if (fetchMeasureValue(0, rowBuffer, measureValue) == false) {
                olapDataStatisticsInfo.updateSkipCnt();
            }
            olapDataStatisticsInfo.updateDimMemberCnt(rowBuffer);
        }
        olapDataStatisticsInfo.refreshStatistics();
        return olapDataStatisticsInfo;
    }

    /**
     * Reads column fetchIndex into measureValue[0]. Number values pass through unchanged, and
     * other values are parsed, so "12.5" becomes BigDecimal 12.5. A null or unparsable value
     * returns !ignoreMeasureNull, and on a parse failure the original text stays in
     * measureValue[0].
     */
    protected boolean fetchMeasureValue(final int fetchIndex, final Object[] srcRowBuffer, final Object[] measureValue) {
        measureValue[0] = srcRowBuffer[fetchIndex];
        if (measureValue[0] == null) {
            if (this.ignoreMeasureNull) {
                return false;
            }
            return true;
        }
        if (measureValue[0] instanceof Number == false) {
            try {
                measureValue[0] = new BigDecimal(measureValue[0].toString());
            } catch (Exception e) {
                if (this.ignoreMeasureNull) {
                    return false;
                }
                return true;
            }
        }
        return true;
    }

    @Override
    protected FSAOlapDataStatisticsInfo doTaskJob() {
        // 统计结果通过processOlapQueryReader获取
        return null;
    }
}
