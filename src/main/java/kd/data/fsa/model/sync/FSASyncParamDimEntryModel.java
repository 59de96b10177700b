/*
 * Models one dimension row of sync parameters together with its filter members, readable from a
 * DynamicObject or a positional value array. Id, number and name sit in the inherited slots v1, v2
 * and v3. The old dimension number, filter mode and a map of FSASyncParamDimFilterEntryModel
 * follow them in the array, right after the base part, so getArraySize, appendSerializedArray and
 * updateValueArray must agree on that order. The annotated fields are hidden from fastjson and
 * Jackson property serialization and are written into that array instead.
 */
package kd.data.fsa.model.sync;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.data.disf.model.IBasePropObject;
import kd.data.disf.model.impl.BasePropModel;
import kd.data.disf.model.impl.IDataBaseMutableArrayMap;
import kd.data.disf.utils.IDataValueUtil;
import kd.data.fsa.model.rpt.config.FSABasePropNumberValueKeyFetcher;

/**
 * 同步参数-适用维度 entry
 */
public class FSASyncParamDimEntryModel extends BasePropModel implements IBasePropObject<Object> {

    private static final long serialVersionUID = -7650462945152959204L;

    /************************************************entity property ************************************************************/

    /**
     * 旧维度编码
     */
    @JSONField(serialize = false)
    @JsonIgnore
    protected String oldDimNumber;

    /**
     * 过滤模式
     */
    @JSONField(serialize = false)
    @JsonIgnore
    protected String filterMode;

    /**
     * 维度成员
     */
    @JSONField(serialize = false)
    @JsonIgnore
    protected IDataBaseMutableArrayMap<String, FSASyncParamDimFilterEntryModel> dimFilterEntry;

    /**
     * default constructor
     */
    public FSASyncParamDimEntryModel() {
        this.initialization();
    }

    /**
     * constructor by json array
     */
    public FSASyncParamDimEntryModel(JSONArray jsonArray) {
        super(jsonArray);
    }

    /**
     * constructor by id/number/name
     */
    public FSASyncParamDimEntryModel(Object id, String number, Object name) {
        super(id, number, name);
        this.initialization();
    }

    /**
     * constructor by object array
     */
    public FSASyncParamDimEntryModel(Object[] values) {
        super(values);
        // updateValueArray has built and filled the map unless values was null.
        if (this.dimFilterEntry == null) {
            this.initialization();
        }
    }

    protected void fetchBaseValueFromDynamicObject(DynamicObject sourceDynamicObject) {
        this.v1 = getObject(sourceDynamicObject, "id");
        this.v2 = getString(sourceDynamicObject, "dimnumber");
        this.v3 = getObject(sourceDynamicObject, "dimname");
    }

    /**
     * Needs dimFilterEntry already built, which the default, id/number/name and Object[]
     * constructors ensure; the map is emptied, then filled from the dimfilterentry rows, each
     * keyed through FSABasePropNumberValueKeyFetcher.instance.
     */
    @Override
    protected void fetchValueFromDynamicObject(DynamicObject sourceDynamicObject) {
        this.oldDimNumber = getString(sourceDynamicObject, "olddimnumber");
        this.filterMode = getString(sourceDynamicObject, "filtermode");

        // dimFilterEntry
        this.dimFilterEntry.clear();
        FSASyncParamDimFilterEntryModel[] dimFilterEntryArray = IDataValueUtil.getEntityObjectArray(sourceDynamicObject, "dimfilterentry", FSASyncParamDimFilterEntryModel.class);
        this.dimFilterEntry.batchAdd(dimFilterEntryArray, FSABasePropNumberValueKeyFetcher.instance);
    }

    /**
     * Replaces dimFilterEntry with a new empty map keyed by
     * FSABasePropNumberValueKeyFetcher.instance, dropping any map set earlier.
     */
    private final void initialization() {
        this.dimFilterEntry =
            new IDataBaseMutableArrayMap<String, FSASyncParamDimFilterEntryModel>(FSASyncParamDimFilterEntryModel.class,
                FSABasePropNumberValueKeyFetcher.instance);
    }

    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    protected int getArraySize() {
        // Adds three slots for oldDimNumber, filterMode and dimFilterEntry, so a base array of n
        // slots grows to n+3.
        return super.getArraySize() + 3;
    }

    @Override
    protected Object[] appendSerializedArray(Object[] targetArray) {
        super.appendSerializedArray(targetArray);
        // Starts at the base size, so with a base of n the values land at n, n+1 and n+2; the map
        // is stored as the object itself, not converted.
        int i = super.getArraySize();
        targetArray[i++] = this.oldDimNumber;
        targetArray[i++] = this.filterMode;
        targetArray[i] = this.dimFilterEntry;
        return targetArray;
    }

    @Override
    protected void updateValueArray(Object[] values) {
        super.updateValueArray(values);
        // Reads back from the same positions appendSerializedArray wrote: n and n+1 as strings,
        // and n+2 as a JSON array parsed into filter entries.
        int i = super.getArraySize();
        this.oldDimNumber = getString(values, i++);
        this.filterMode = getString(values, i++);
        // dimension filter entries
        this.initialization();
        this.dimFilterEntry.clear();
        parseFromJSONArray(getJSONArray(values, i/* point to property field */), this.dimFilterEntry);
    }

    /********************************************* get/set *************************************************/
    @JSONField(serialize = false)
    @JsonIgnore
    public String getOldDimNumber() {
        return oldDimNumber;
    }

    public void setOldDimNumber(String oldDimNumber) {
        this.oldDimNumber = oldDimNumber;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public String getFilterMode() {
        return filterMode;
    }

    public void setFilterMode(String filterMode) {
        this.filterMode = filterMode;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public IDataBaseMutableArrayMap<String, FSASyncParamDimFilterEntryModel> getDimFilterEntry() {
        return dimFilterEntry;
    }

    public void setDimFilterEntry(IDataBaseMutableArrayMap<String, FSASyncParamDimFilterEntryModel> dimFilterEntry) {
        this.dimFilterEntry = dimFilterEntry;
    }

    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    public Object getId() {
        return this.v1;
    }

    public void setId(Object id) {
        this.v1 = id;
    }

    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    public String getNumber() {
        return this.v2;
    }

    /**
     * Sets the number slot v2, which getNumber returns.
     */
    public void setNum(String num) {
        this.v2 = num;
    }

    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    public String getName() {
        // v3 holds whatever the source gave: a LocaleString yields its value for the current
        // locale, and anything else goes through String.valueOf, so an Integer 5 becomes "5".
        if (this.v3 == null) {
            return null;
        }
        if (this.v3 instanceof LocaleString) {
            return ((LocaleString)this.v3).getLocaleValue();
        }
        return String.valueOf(this.v3);
    }

    public void setName(Object name) {
        this.v3 = name;
    }

}
