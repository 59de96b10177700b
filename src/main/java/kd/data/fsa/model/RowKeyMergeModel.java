/*
 * Carries a target number and a map from row key to a pair of a BigDecimal array and a Boolean,
 * and adds both to the inherited array serialization. Both fields are excluded from field-based
 * JSON output. They occupy the two slots after the base array, target number first and then the
 * map, and updateValueArray reads them back in that order.
 */
package kd.data.fsa.model;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.data.disf.model.impl.IDataBaseModel;
import kd.data.disf.utils.Tuple;

/**
 * POJO：记录合并信息的模型
 */
public class RowKeyMergeModel extends IDataBaseModel<Object, Object, Object> {

    private static final long serialVersionUID = -5689633645732464372L;

    /**
	 * targetNumber 目标编码
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	private String targetNumber;
	
	/**
	 * rowKeyMergeMap 合并信息
	 * key 维度列的rowKey
	 * value: 数值列信息，以元组形式记录一个BigDecimal数组和一个boolean状态
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	private Map<String,Tuple<BigDecimal[],Boolean>> rowKeyMergeMap;
	
	public RowKeyMergeModel(){
		this.rowKeyMergeMap = new HashMap<>(16);
	}
	
	public RowKeyMergeModel(String targetMeasure){
		this.targetNumber = targetMeasure;
        this.rowKeyMergeMap = new HashMap<>(16);
	}
	
	public RowKeyMergeModel(String targetNumber,Map<String,Tuple<BigDecimal[],Boolean>> rowKeyMergeMap){
		this.targetNumber = targetNumber;
        // Stores the given map itself, so later changes to it show up here; a null map is kept as
        // it is.
        this.rowKeyMergeMap = rowKeyMergeMap;
	}
	
	@Override
    @JSONField(serialize = false)
    @JsonIgnore
    protected int getArraySize() {
        // The two extra slots follow the base ones. appendSerializedArray and updateValueArray
        // both start at super.getArraySize(), so these three methods must change together.
        return super.getArraySize() + 2;
    }

    @Override
    protected Object[] appendSerializedArray(Object[] targetArray) {
        super.appendSerializedArray(targetArray);
        int i = super.getArraySize();
        targetArray[i++] = this.targetNumber;
        targetArray[i] = this.rowKeyMergeMap;
        return targetArray;
    }

    @Override
    protected void updateValueArray(Object[] v) {
        super.updateValueArray(v);
        int i = super.getArraySize();
        this.targetNumber = this.getString(v, i++);

        try{
            // The map slot is parsed from its toString as JSON, so it reads back only when that
            // slot holds JSON text or an object whose toString is JSON. A parse error, a null slot
            // or a missing slot is caught and leaves the map null.
            this.rowKeyMergeMap =
                    JSONObject.parseObject(v[i].toString(),new TypeReference<Map<String,Tuple<BigDecimal[],Boolean>>>(){});
        }catch(Exception e){
            this.rowKeyMergeMap = null;
        }
    }
    
	public String getTargetNumber() {
		return targetNumber;
	}

	public void setTargetNumber(String targetNumber) {
		this.targetNumber = targetNumber;
	}

	public Map<String, Tuple<BigDecimal[], Boolean>> getRowKeyMergeMap() {
		return rowKeyMergeMap;
	}

	public void setRowKeyMergeMap(Map<String, Tuple<BigDecimal[], Boolean>> rowKeyMergeMap) {
		this.rowKeyMergeMap = rowKeyMergeMap;
	}

	@Override
	public String toString() {
		return "RowKeyMergeModel{" +
				"targetNumber='" + targetNumber + '\'' +
				", rowKeyMergeMap=" + rowKeyMergeMap +
				'}';
	}
}
