/*
 * Holds one sync parameter record: the base properties of BasePropModel plus a data collection id,
 * description, data source type, table number, table name and a keyed collection of dimension
 * entries. Values come either from a platform DynamicObject through fetchValueFromDynamicObject or
 * from a positional Object array through updateValueArray. appendSerializedArray writes them back
 * to such an array. The six extra values sit right after the base slots in a fixed order, so
 * getArraySize, appendSerializedArray and updateValueArray must change together. The fastjson and
 * Jackson annotations keep these fields out of named-property JSON output.
 */
package kd.data.fsa.model.sync;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.bos.dataentity.entity.DynamicObject;
import kd.data.disf.model.impl.BasePropModel;
import kd.data.disf.model.impl.IDataBaseMutableArrayMap;
import kd.data.disf.utils.IDataValueUtil;
import kd.data.fsa.model.rpt.config.FSABasePropNumberValueKeyFetcher;

public class FSASyncParamModel extends BasePropModel
{
    private static final long serialVersionUID = -4909182940343552211L;
    @JSONField(serialize = false)
    @JsonIgnore
    protected Long dataCollectionId;
    @JSONField(serialize = false)
    @JsonIgnore
    protected String description;
    @JSONField(serialize = false)
    @JsonIgnore
    protected String dataSrcType;
    @JSONField(serialize = false)
    @JsonIgnore
    protected String tableNumber;
    @JSONField(serialize = false)
    @JsonIgnore
    protected String tableName;
    /**
     * Dimension entries keyed by the String that FSABasePropNumberValueKeyFetcher.instance yields
     * for each entry; the map is replaced, not reused, whenever initialization runs.
     */
    @JSONField(serialize = false)
    @JsonIgnore
    protected IDataBaseMutableArrayMap<String, FSASyncParamDimEntryModel> dimEntry;

    /**
     * Starts with an empty dimEntry map so fetchValueFromDynamicObject can clear and fill it right
     * away.
     */
    public FSASyncParamModel()
    {
        initialization();
    }

    public FSASyncParamModel(Object[] v)
    {
        super(v);
        // updateValueArray has built and filled the map unless v was null.
        if (this.dimEntry == null)
        {
            initialization();
        }
    }

    public FSASyncParamModel(Object id, String number, Object name)
    {
        super(id, number, name);
        initialization();
    }

    /**
     * Unlike the other three constructors, this one does not call initialization, so dimEntry
     * depends on what the base constructor does with the array.
     */
    public FSASyncParamModel(JSONArray jsonArray)
    {
        super(jsonArray);
    }

    /**
     * Builds a new empty map on each call, so a map reference obtained earlier through getDimEntry
     * no longer reflects this model afterwards.
     */
    private final void initialization()
    {
        this.dimEntry = new IDataBaseMutableArrayMap<>(FSASyncParamDimEntryModel.class, FSABasePropNumberValueKeyFetcher.instance);
    }


    @Override
    protected void fetchValueFromDynamicObject(DynamicObject sourceDynamicObject)
    {
        // Base properties are read first; the remaining values come from the named properties of
        // the same object.
        super.fetchValueFromDynamicObject(sourceDynamicObject);
        this.dataCollectionId = getLong(sourceDynamicObject, "datacollection_id");
        this.description = getString(sourceDynamicObject, "description");
        this.dataSrcType = getString(sourceDynamicObject, "datasrctype");
        this.tableNumber = getString(sourceDynamicObject, "tablenumber");
        this.tableName = getString(sourceDynamicObject, "tablename");

        // dimEntry
        this.dimEntry.clear();
        // Entries from the dimentry sub-entity are converted to FSASyncParamDimEntryModel and
        // added under their fetched keys; the clear just before means a reload replaces earlier
        // entries instead of adding to them.
        FSASyncParamDimEntryModel[] dimEntryArray = IDataValueUtil.getEntityObjectArray(sourceDynamicObject, "dimentry", FSASyncParamDimEntryModel.class);
        this.dimEntry.batchAdd(dimEntryArray, FSABasePropNumberValueKeyFetcher.instance);

    }

    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    protected int getArraySize()
    {
        // Five scalar fields plus the dimEntry map; with a base size N the slots run from N to
        // N+5.
        return super.getArraySize() + 6;
    }

    @Override
    protected Object[] appendSerializedArray(Object[] targetArray)
    {
        super.appendSerializedArray(targetArray);
        // Writing starts at the base size so the base slots stay untouched; this order must mirror
        // updateValueArray.
        int i = super.getArraySize();
        targetArray[i++] = this.dataCollectionId;
        targetArray[i++] = this.description;
        targetArray[i++] = this.dataSrcType;
        targetArray[i++] = this.tableNumber;
        targetArray[i++] = this.tableName;
        // The map object itself goes into the last slot; on the way back updateValueArray reads
        // that slot as a JSONArray.
        targetArray[i] = this.dimEntry;

        return targetArray;
    }

    @Override
    protected void updateValueArray(Object[] v)
    {
        super.updateValueArray(v);
        int i = super.getArraySize();
        this.dataCollectionId = getLong(v, i++);
        this.description = getString(v, i++);
        this.dataSrcType = getString(v, i++);
        this.tableNumber = getString(v, i++);
        this.tableName = getString(v, i++);

        // A fresh map replaces the old one on each array update, so earlier entries are dropped
        // and references to the old map keep their old contents.
        initialization();
        this.dimEntry.clear();
        // Slot N+5 holds the dimension entries; the five slots before it were read in the same
        // order appendSerializedArray writes them.
        parseFromJSONArray(getJSONArray(v, i), this.dimEntry);

    }

    // getter setter
    @JSONField(serialize = false)
    @JsonIgnore
    public Long getDataCollectionId()
    {
        return dataCollectionId;
    }

    public void setDataCollectionId(Long dataCollectionId)
    {
        this.dataCollectionId = dataCollectionId;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public String getDataSrcType()
    {
        return dataSrcType;
    }

    public void setDataSrcType(String dataSrcType)
    {
        this.dataSrcType = dataSrcType;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public String getTableNumber()
    {
        return tableNumber;
    }

    public void setTableNumber(String tableNumber)
    {
        this.tableNumber = tableNumber;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public String getTableName()
    {
        return tableName;
    }

    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public IDataBaseMutableArrayMap<String, FSASyncParamDimEntryModel> getDimEntry()
    {
        return dimEntry;
    }

    /**
     * Replaces the map together with the key fetcher it was built with; later loads clear and fill
     * whatever map is set here.
     */
    public void setDimEntry(IDataBaseMutableArrayMap<String, FSASyncParamDimEntryModel> dimEntry)
    {
        this.dimEntry = dimEntry;
    }
}
