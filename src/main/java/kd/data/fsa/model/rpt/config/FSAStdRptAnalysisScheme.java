/*
 * Holds an analysis scheme for standard reports: start and end periods, a report model id,
 * organization ids and a set of indicators keyed by indicator number. A DynamicObject load fills
 * only the periods and indicators. The positional array also carries the model id and organization
 * ids, and it is written back in the same slot order. The report model object itself has no array
 * slot, so after decoding it must be set again through setRptModel.
 */
package kd.data.fsa.model.rpt.config;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.data.disf.fetcher.IElementKeyFetcher;
import kd.data.disf.model.impl.BasePropModel;
import kd.data.disf.model.impl.IDataBaseMutableArrayMap;
import kd.data.disf.utils.IDataValueUtil;

public class FSAStdRptAnalysisScheme extends BasePropModel {

    private static final long serialVersionUID = -2620092996122487256L;

    /**
     * Keys each indicator by a one-element key holding its number. A string key maps to itself, so
     * a lookup by a number string finds the indicator with that number. Indicators with equal
     * numbers share one key.
     */
    private static final IElementKeyFetcher<String, FSABaseStdRptIndicator> indicatorKeyFetcher = new IElementKeyFetcher<String, FSABaseStdRptIndicator>() {

        private static final long serialVersionUID = -5700294738345556211L;

        @Override
        public String[] getKey(FSABaseStdRptIndicator indicator) {
            return new String[] {
                    indicator.getNumber()
            };
        }

        @Override
        public String stringToKey(String number) {
            return number;
        }

        public Class<String> getKeyClassType() {
            return String.class;
        }

    };

    private FSAPeriod startPeriod;

    private FSAPeriod endPeriod;

    private Long rptModelId;

    private IDataBaseMutableArrayMap<String, FSABaseStdRptIndicator> indicators;

    private FSAStandardReportModel rptModel;

    private List<Long> orgIds;

    public FSAStdRptAnalysisScheme() {
        initialization();
    }

    public FSAStdRptAnalysisScheme(JSONArray jsonArray) {
        super(jsonArray);
    }

    public FSAStdRptAnalysisScheme(Object id, String number, Object name) {
        super(id, number, name);
        initialization();
    }

    public FSAStdRptAnalysisScheme(Object[] values) {
        super(values);
        // updateValueArray has built and filled the map unless values was null.
        if (indicators == null) {
            initialization();
        }
    }

    private final void initialization() {
        indicators = new IDataBaseMutableArrayMap(FSABaseStdRptIndicator.class, indicatorKeyFetcher);
    }

    @Override
    protected void fetchValueFromDynamicObject(DynamicObject sourceDynamicObject) {
        super.fetchValueFromDynamicObject(sourceDynamicObject);

        // Each period is read only when its reference is filled, as a new FSAPeriod loaded from
        // the referenced object. An empty reference keeps the previous period.
        DynamicObject startPeriodObj = getDynamicObject(sourceDynamicObject, "startPeriod");
        if (startPeriodObj != null) {
            this.startPeriod = getBasePropObject(FSAPeriod.class);
            this.startPeriod.loadFromDynamicObject(startPeriodObj, true);
        }

        DynamicObject endPeriodObj = getDynamicObject(sourceDynamicObject, "endPeriod");
        if (endPeriodObj != null) {
            this.endPeriod = getBasePropObject(FSAPeriod.class);
            this.endPeriod.loadFromDynamicObject(endPeriodObj, true);
        }

        // Each row of rptindicators points at an indicator through its fbasedataid reference, and
        // that referenced object is what gets loaded, not the row itself.
        DynamicObjectCollection indicatorsCollection = getDynamicObjectCollection(sourceDynamicObject, "rptindicators");
        if (indicatorsCollection != null && !indicatorsCollection.isEmpty()) {
            FSABaseStdRptIndicator stdRptIndicator;
            for (DynamicObject indicatorDyn : indicatorsCollection) {
                stdRptIndicator = new FSABaseStdRptIndicator();
                stdRptIndicator.loadFromDynamicObject(indicatorDyn.getDynamicObject("fbasedataid"), true);
                // Indicators are collected with cache, and a single flushCacheToArray after the
                // loop writes them into the map. An empty or missing collection skips both steps.
                indicators.cache(stdRptIndicator);
            }
            indicators.flushCacheToArray();
        }
    }

    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    protected int getArraySize() {
        return 8;
    }

    @Override
    protected Object[] appendSerializedArray(Object[] targetArray) {
        // After the base slots come the start period, end period, model id, organization ids and
        // finally the indicator map. updateValueArray reads these slots in exactly this order.
        super.appendSerializedArray(targetArray);
        int i = super.getArraySize();
        targetArray[i++] = startPeriod;
        targetArray[i++] = endPeriod;
        targetArray[i++] = rptModelId;
        // The id list is stored as a plain array, or null when no list is set.
        targetArray[i++] = (orgIds == null ? null : orgIds.toArray());
        targetArray[i] = indicators;
        return targetArray;
    }

    @Override
    protected void updateValueArray(Object[] values) {
        super.updateValueArray(values);
        int i = super.getArraySize();

        this.startPeriod = getBasePropObject(values, i++, FSAPeriod.class);
        this.endPeriod = getBasePropObject(values, i++, FSAPeriod.class);
        this.rptModelId = getLong(values, i++);

        JSONArray ids = getJSONArray(values, i++);
        // A missing or empty id array gives an empty list, never null, so a null orgIds that is
        // written out comes back as an empty list. Each element is converted with
        // IDataValueUtil.getLong.
        if (ids != null && !ids.isEmpty()) {
            this.orgIds = new ArrayList<Long>(ids.size());
            for (Iterator<Object> it = ids.iterator(); it.hasNext();) {
                this.orgIds.add(IDataValueUtil.getLong(it.next()));
            }
        } else {
            this.orgIds = new ArrayList<Long>(0);
        }

        // A new indicator map is built on every decode, so any map obtained earlier from
        // getIndicators keeps its old contents.
        initialization();
        indicators.clear();
        // The last slot holds the indicators as a JSON array, and they are keyed by number through
        // indicatorKeyFetcher.
        parseFromJSONArray(getJSONArray(values, i), indicators);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public FSAPeriod getStartPeriod() {
        return startPeriod;
    }

    public void setStartPeriod(FSAPeriod startPeriod) {
        this.startPeriod = startPeriod;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public FSAPeriod getEndPeriod() {
        return endPeriod;
    }

    public void setEndPeriod(FSAPeriod endPeriod) {
        this.endPeriod = endPeriod;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public Long getRptModelId() {
        return rptModelId;
    }

    public void setRptModelId(Long rptModelId) {
        this.rptModelId = rptModelId;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public IDataBaseMutableArrayMap<String, FSABaseStdRptIndicator> getIndicators() {
        return indicators;
    }

    public void setIndicators(IDataBaseMutableArrayMap<String, FSABaseStdRptIndicator> indicators) {
        this.indicators = indicators;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public FSAStandardReportModel getRptModel() {
        return rptModel;
    }

    public void setRptModel(FSAStandardReportModel rptModel) {
        this.rptModel = rptModel;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public List<Long> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(List<Long> orgIds) {
        this.orgIds = orgIds;
    }

}
