/*
 * Holds one dictionary entry as three strings (a number, a name and a value) in the inherited
 * fields v1, v2 and v3. The entry can be filled from an Object array, a JSON array, three strings
 * or a platform DynamicObject. When built from a DynamicObject, the entity properties named by
 * getEntityPropName are read into v1 to v3, and the source object is kept for later access but
 * left out of JSON output.
 */
package kd.data.fsa.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.data.disf.model.IMutableArrayMap;
import kd.data.disf.model.impl.BasePropModel;
import kd.data.disf.model.impl.IDataBaseModel;
import kd.data.disf.utils.IDataValueUtil;

/**
 * 字典模型。
 */

public class FSAConfigModel extends IDataBaseModel<String/** 编码 */
		, String/** 名称 */
		, String/** 值 */
		> implements Serializable {

	private static final long serialVersionUID = -181454890228988046L;

	/** 保存原始对象的引用关系 */
	@JSONField(serialize = false)
	@JsonIgnore
	private DynamicObject sourceDynamicObject;

	public FSAConfigModel() {
		super();
	}

	public FSAConfigModel(Object[] values) {
		super(values);
	}

	public FSAConfigModel(String v1, String v2, String v3) {
		super(v1, v2, v3);
	}

	public FSAConfigModel(JSONArray values) {
		super(values);
	}

	public FSAConfigModel(DynamicObject sourceDynamicObject) {
		this(sourceDynamicObject, true);
	}
	
	public FSAConfigModel(DynamicObject dynamicObject, boolean fetchBaseValue) {
        this.loadFromDynamicObject(dynamicObject, fetchBaseValue);
	}
	
	/** 从DynamicObject中读取所有信息、子模型等节点 */
	public final void loadFromDynamicObject(DynamicObject st, boolean fetchBaseValue) {
        this.sourceDynamicObject = st;
        // A null object leaves v1 to v3 untouched and only sets the stored reference to null.
        if (st != null) {
        	// 从DynamicObject中读取基础值
        	this.fetchBaseValueFromDynamicObject(this.sourceDynamicObject);
        }
        this.sourceDynamicObject = st;
    }
	
	/**
	 * Reads each value by the property name for its index, so overriding getEntityPropName changes
	 * which entity fields feed v1 to v3.
	 */
	protected void fetchBaseValueFromDynamicObject(DynamicObject st) {
        // 使用父类里的取值方法从DynamicObject上取该字段的值
    	v1 = this.getString(st, this.getEntityPropName(1));
    	v2 = this.getString(st, this.getEntityPropName(2));
    	v3 = this.getString(st, this.getEntityPropName(3));
    }
	
	/**
	 * 从一个Object[]数据中读取所有信息。
	 */
	@Override
	protected void updateValueArray(Object[] values) {
		// Positions 0, 1 and 2 map to number, name and value, the same order that
		// getEntityPropName uses for indexes 1 to 3.
		v1 = this.getString(values, 0);
		v2 = this.getString(values, 1);
		v3 = this.getString(values, 2);
	}
	
	protected <KEY, E> void updateMutableArrayElement(IMutableArrayMap<KEY, E> map, KEY elementKey, E elementValue) {
        // A null map or a null value makes this a no-op, so an existing entry is never overwritten
        // with null.
        if ((map == null) || (elementValue == null)) {
            return;
        }
        map.setValue(elementKey, elementValue);
    }

	// ************************************************************************************
    // **************************** 从数据库中读取属性的一些常规方法 **************************
    // ************************************************************************************
    protected BasePropModel getBasePropModel(DynamicObject sourceDynamicObject, String propertyName) {
        return IDataValueUtil.getBasePropModel(sourceDynamicObject, propertyName);
    }

    /**
     * 按照序号索引获取字段的实体中属性名称
     * @param index int 序号
     * @return String 实体属性名称
     */
    protected String getEntityPropName(int index) {
        // Indexes 1 to 3 correspond to v1 to v3; any other index yields null, and that null is
        // what getString then receives as the property name.
        switch (index) {
            case 1:
                return "number";
            case 2:
                return "name";
            case 3:
                return "value";
        }
        return null;
    }
 
    /***************************************************************************************
     ***********************************常用方法和实现************************************
     **************************************************************************************/
    
	@JSONField(serialize = false)
	@JsonIgnore
	public String getNumber() {
		return v1;
	}

	public void setNumber(String number) {
		this.v1 = number;
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getName() {
		return v2;
	}

	public void setName(String name) {
		this.v2 = name;
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getValue() {
		return v3;
	}

	public void setValue(String value) {
		this.v3 = value;
	}
	

	@Override
    public String toString() {
        return "BasePropModel [number=" + v1 + ", name=" + v2 + ", value=" + v3 + "]";
    }

	@JSONField(serialize = false)
	@JsonIgnore
	public DynamicObject getSourceDynamicObject() {
		// Neither fastjson nor Jackson writes this reference, so a model read back from JSON does
		// not carry it.
		return this.sourceDynamicObject;
	}

	public void setSourceDynamicObject(DynamicObject sourceDynamicObject) {
		this.sourceDynamicObject = sourceDynamicObject;
	}
}
