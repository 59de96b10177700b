/*
 * Describes a standard report as a type plus a keyed collection of item rows. Items come either
 * from the fsa_stdrptent entry of a DynamicObject or from the last slot of a positional array. In
 * both paths the collection is emptied before filling, so a reload replaces the items instead of
 * merging them.
 */
package kd.data.fsa.model.rpt.config;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.bos.dataentity.entity.DynamicObject;
import kd.data.disf.model.impl.BasePropModel;
import kd.data.disf.model.impl.IDataBaseMutableArrayMap;
import kd.data.disf.utils.IDataValueUtil;
import kd.data.fsa.common.enums.FSAStandardReportTypeEnum;

public class FSAStandardReportModel extends BasePropModel {

    private static final long serialVersionUID = -2203312940054561638L;

    @JSONField(serialize = false)
    @JsonIgnore
    protected FSAStandardReportTypeEnum rptType;

    @JSONField(serialize = false)
    @JsonIgnore
    protected IDataBaseMutableArrayMap<String, FSAStandardReportItemModel> reportItems;

    public FSAStandardReportModel(JSONArray jsonArray) {
        super(jsonArray);
    }

    public FSAStandardReportModel(Object[] values) {
        super(values);
        // updateValueArray has built and filled the map unless values was null.
        if (reportItems == null) {
            initialization();
        }
    }

    public FSAStandardReportModel(Object id, String number, Object name) {
        super(id, number, name);
        initialization();
    }

    public FSAStandardReportModel() {
        initialization();
    }

    private final void initialization() {
        // Items are keyed by what FSABasePropNumberValueKeyFetcher derives from each item. The
        // load path passes the same fetcher to batchAdd, so adding and keying agree.
        reportItems = new IDataBaseMutableArrayMap(
                FSAStandardReportItemModel.class, FSABasePropNumberValueKeyFetcher.instance);
    }

    @Override
    protected void fetchValueFromDynamicObject(DynamicObject sourceDynamicObject) {
        super.fetchValueFromDynamicObject(sourceDynamicObject);
        String rpttype = getString(sourceDynamicObject, "rpttype");
        // When rpttype has no value, the current rptType is kept rather than reset to null.
        if (rpttype != null) {
            rptType = FSAStandardReportTypeEnum.getEnum(rpttype);
        }
        // 报表项目
        reportItems.clear();
        // Each row of the fsa_stdrptent entry becomes one FSAStandardReportItemModel.
        FSAStandardReportItemModel[] reportItemModelArr = IDataValueUtil.getEntityObjectArray(
                sourceDynamicObject, "fsa_stdrptent", FSAStandardReportItemModel.class);
        reportItems.batchAdd(reportItemModelArr, FSABasePropNumberValueKeyFetcher.instance);
    }

    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    protected int getArraySize() {
        // Two extra slots follow the base slots: the type code first, then the item collection.
        return super.getArraySize() + 2;
    }

    @Override
    protected Object[] appendSerializedArray(Object[] targetArray) {
        super.appendSerializedArray(targetArray);
        int i = super.getArraySize();
        // The type is stored by its code, or null without a type. It is read back through getByte
        // and getEnum, so the code must survive that conversion.
        targetArray[i++] = rptType == null ? null : rptType.getCode();
        targetArray[i] = reportItems;
        return targetArray;
    }

    @Override
    protected void updateValueArray(Object[] values) {
        super.updateValueArray(values);
        int i = super.getArraySize();
        // The type is rebuilt from the code held in the first extra slot.
        this.rptType = FSAStandardReportTypeEnum.getEnum(getByte(values, i++));
        // A new collection is built on every decode. A map handed out earlier by getReportItems
        // therefore keeps its old items and does not see the new ones.
        initialization();
        reportItems.clear();
        // The second extra slot holds the items as a JSON array, which is parsed straight into the
        // fresh map.
        parseFromJSONArray(getJSONArray(values, i), reportItems);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public FSAStandardReportTypeEnum getRptType() {
        return rptType;
    }

    public void setRptType(FSAStandardReportTypeEnum rptType) {
        this.rptType = rptType;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public IDataBaseMutableArrayMap<String, FSAStandardReportItemModel> getReportItems() {
        return reportItems;
    }

    public void setReportItems(
        IDataBaseMutableArrayMap<String, FSAStandardReportItemModel> reportItems) {
        this.reportItems = reportItems;
    }

}
