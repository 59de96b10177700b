/*
 * Holds one row of a standard report's item list: an item id, number and name kept in inherited
 * fields, plus tree placement (root item, leaf flag, level, display level, line number, long
 * code), item type and two category ids. It is filled from a DynamicObject entry row or from a
 * positional value array, and writes itself back to that same array form. The leaf flag is held as
 * a boolean but enters and leaves as the strings "1" or "0". Both JSON libraries skip the nine
 * added fields through their annotations, so these fields travel only inside the array.
 */
package kd.data.fsa.model.rpt.config;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.bos.dataentity.entity.DynamicObject;

public class FSAStandardReportItemModel extends FSABaseReportItemModel {

    private static final long serialVersionUID = 6082073359600069646L;

    @JSONField(serialize = false)
    @JsonIgnore
    protected Long rootItemId;
    @JSONField(serialize = false)
    @JsonIgnore
    // 是否叶子节点-KEY
    protected boolean isLeaf;
    @JSONField(serialize = false)
    @JsonIgnore
    // 层次
    protected Integer level;
    @JSONField(serialize = false)
    @JsonIgnore
    // 展示层次
    protected Integer showLevel;
    @JSONField(serialize = false)
    @JsonIgnore
    // 行号
    protected Integer lineNo;
    @JSONField(serialize = false)
    @JsonIgnore
    // 长码
    protected String longNumber;
    @JSONField(serialize = false)
    @JsonIgnore
    // 项目类型
    protected String itemType;
    @JSONField(serialize = false)
    @JsonIgnore
    // 一级分组
    protected Long rootCategory;
    @JSONField(serialize = false)
    @JsonIgnore
    // 二级分组
    protected Long secCategory;

    /**
     * Builds an item from raw column values. The id, number and name go into inherited fields
     * rather than fields of this class. Only exactly "1" marks a leaf, so "0", "true" or null all
     * give a non-leaf.
     */
    public FSAStandardReportItemModel(Long rptItemId, Long rootItemId, String isLeaf,
        String stdItemName, String stdItemNumber, Integer level, Integer showLevel,
        Integer lineNo, String longNumber, String itemType, Long rootCategory,
        Long secCategory) {
        v1 = rptItemId;
        this.rootItemId = rootItemId;
        this.isLeaf = "1".equals(isLeaf);
        v3 = stdItemName;
        v2 = stdItemNumber;
        this.level = level;
        this.showLevel = showLevel;
        this.lineNo = lineNo;
        this.longNumber = longNumber;
        this.itemType = itemType;
        this.rootCategory = rootCategory;
        this.secCategory = secCategory;
    }

    public FSAStandardReportItemModel() {
    }

    public FSAStandardReportItemModel(JSONArray jsonArray) {
        super(jsonArray);
    }

    public FSAStandardReportItemModel(Object id, String number, Object name) {
        super(id, number, name);
    }

    public FSAStandardReportItemModel(Object[] values) {
        super(values);
    }

    /**
     * Being final, this method always sends loading to fetchValueFromDynamicObject, so subclasses
     * can change loading only by overriding that method.
     */
    @Override
    public final void loadFromDynamicObject(DynamicObject sourceDynamicObject) {
        fetchValueFromDynamicObject(sourceDynamicObject);
    }

    @Override
    protected void fetchValueFromDynamicObject(DynamicObject sourceDynamicObject) {
        // The base read runs first, and the item id, number and name it leaves are then
        // overwritten from this entry row's own columns.
        super.fetchValueFromDynamicObject(sourceDynamicObject);
        DynamicObject rptDoc = getDynamicObject(sourceDynamicObject, "rptitem");
        // When the report item reference is empty, the inherited id keeps whatever value the base
        // read left.
        if (rptDoc != null) {
            v1 = rptDoc.getLong("id");
        }
        v2 = getString(sourceDynamicObject, "stditemnumber");
        v3 = getString(sourceDynamicObject, "stditemname");
        seq = getInteger(sourceDynamicObject, "seqno");
        rootItemId = getLong(sourceDynamicObject, "rootitemid");
        // The same "1" rule as the constructor applies, so a missing isleaf value reads as a
        // non-leaf.
        isLeaf = "1".equals(getString(sourceDynamicObject, "isleaf"));
        level = getInteger(sourceDynamicObject, "level");
        showLevel = getInteger(sourceDynamicObject, "showlevel");
        lineNo = getInteger(sourceDynamicObject, "lineno");
        longNumber = getString(sourceDynamicObject, "longnumber");
        itemType = getString(sourceDynamicObject, "itemtype");
        // Each category reference is optional. An empty reference leaves the previous category id
        // in place instead of clearing it.
        DynamicObject rootCategory = getDynamicObject(sourceDynamicObject, "rootcategory");
        if (rootCategory != null) {
            this.rootCategory = rootCategory.getLong("id");
        }
        DynamicObject secCategory = getDynamicObject(sourceDynamicObject, "seccategory");
        if (secCategory != null) {
            this.secCategory = secCategory.getLong("id");
        }
    }

    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    protected int getArraySize() {
        // Nine extra slots follow the base slots, one for each field appended below. This count,
        // appendSerializedArray and updateValueArray must stay in step, or values shift into the
        // wrong fields.
        return super.getArraySize() + 9;
    }

    @Override
    protected Object[] appendSerializedArray(Object[] targetArray) {
        super.appendSerializedArray(targetArray);
        // Writing starts right after the base slots. With a base size of n, rootItemId lands at n
        // and secCategory at n + 8, and updateValueArray reads the slots in the same order.
        int i = super.getArraySize();
        targetArray[i++] = rootItemId;
        targetArray[i++] = isLeaf;
        targetArray[i++] = level;
        targetArray[i++] = showLevel;
        targetArray[i++] = lineNo;
        targetArray[i++] = longNumber;
        targetArray[i++] = itemType;
        targetArray[i++] = rootCategory;
        targetArray[i] = secCategory;
        return targetArray;
    }

    @Override
    protected void updateValueArray(Object[] values) {
        super.updateValueArray(values);
        int i = super.getArraySize();
        rootItemId = getLong(values, i++);
        // The array holds the leaf flag as a Boolean, not as the "1"/"0" string that the
        // constructor and setIsLeaf accept.
        isLeaf = getBoolean(values, i++);
        level = getInteger(values, i++);
        showLevel = getInteger(values, i++);
        lineNo = getInteger(values, i++);
        longNumber = getString(values, i++);
        itemType = getString(values, i++);
        rootCategory = getLong(values, i++);
        secCategory = getLong(values, i);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public Long getRootItemId() {
        return rootItemId;
    }

    public void setRootItemId(Long rootItemId) {
        this.rootItemId = rootItemId;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public String getIsLeaf() {
        // Turns the boolean back into the string form that setIsLeaf accepts, so
        // setIsLeaf(getIsLeaf()) keeps the flag unchanged.
        return isLeaf ? "1" : "0";
    }

    public void setIsLeaf(String isLeaf) {
        this.isLeaf = "1".equals(isLeaf);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public Integer getShowLevel() {
        return showLevel;
    }

    public void setShowLevel(Integer showLevel) {
        this.showLevel = showLevel;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public Integer getLineNo() {
        return lineNo;
    }

    public void setLineNo(Integer lineNo) {
        this.lineNo = lineNo;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public Long getRootCategory() {
        return rootCategory;
    }

    public void setRootCategory(Long rootCategory) {
        this.rootCategory = rootCategory;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public Long getSecCategory() {
        return secCategory;
    }

    public void setSecCategory(Long secCategory) {
        this.secCategory = secCategory;
    }

}
