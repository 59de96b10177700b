/*
 * Models a report indicator that adds a calculation formula to the base property model. The
 * formula is read from the "calcformular" field of a dynamic object. In the value array it takes
 * the slot right after the parent's slots, so the getArraySize, appendSerializedArray and
 * updateValueArray overrides must agree on that slot. The class is also its own key fetcher,
 * keying an indicator by its number string.
 */
package kd.data.fsa.model.rpt.config;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.bos.dataentity.entity.DynamicObject;
import kd.data.disf.fetcher.IElementKeyFetcher;
import kd.data.disf.model.impl.BasePropModel;

/**
 * 报表易变部分(用于计算和数据填充)
 * 
 */
public class FSABaseCalcRptIndicator extends BasePropModel implements IElementKeyFetcher<String, FSABaseCalcRptIndicator> {
	
	private static final long serialVersionUID = -2695453300419831544L;
	
	/**
	 * 指标生成公式，比如[资产负债表-期初]
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	protected String calcFormular;
	
	public FSABaseCalcRptIndicator() {
		super();
	}
	
	/**
	 * @param jsonArray
	 */
	public FSABaseCalcRptIndicator(JSONArray jsonArray) {
		super(jsonArray);
	}
	
	/**
	 * @param id
	 * @param number
	 * @param name
	 */
	public FSABaseCalcRptIndicator(Object id, String number, Object name) {
		super(id, number, name);
	}
	
	/**
	 * @param v
	 */
	public FSABaseCalcRptIndicator(Object[] v) {
		super(v);
	}
	
	@Override
	protected void fetchValueFromDynamicObject(DynamicObject sourceDynamicObject) {
		this.calcFormular = getString(sourceDynamicObject, "calcformular");
	}
	
	/**
	 * Adds one slot for the formula to whatever number of slots the parent uses.
	 */
	@Override
	protected int getArraySize() {
		return super.getArraySize() + 1;
	}
	
	@Override
	protected Object[] appendSerializedArray(Object[] targetArray) {
		super.appendSerializedArray(targetArray);
		// The parent's size is the first free index: if the parent uses N slots they fill 0 to
		// N-1, and the formula lands at N.
		int i = super.getArraySize();
		targetArray[i] = this.calcFormular;
		return targetArray;
	}
	
	@Override
	protected void updateValueArray(Object[] v) {
		super.updateValueArray(v);
		int i = super.getArraySize();
		// Reads back from the same index that appendSerializedArray writes to, so the two must
		// change together.
		this.calcFormular = getString(v, i);
	}
	
	/**
	 * @return the calcFormular
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public String getCalcFormular() {
		return calcFormular;
	}
	
	/**
	 * @param calcFormular
	 *            the calcFormular to set
	 */
	public FSABaseCalcRptIndicator setCalcFormular(String calcFormular) {
		this.calcFormular = calcFormular;
		return this;
	}
	
	/**
	 * Keys the indicator passed in, not this one, by its number as a one-element array.
	 */
	@Override
	public String[] getKey(FSABaseCalcRptIndicator srcVal) {
		return new String[] { srcVal.getNumber() };
	}
	
	@Override
	public String stringToKey(String key) {
		return key;
	}
	
	@JSONField(serialize = false)
	@JsonIgnore
	public Class<String> getKeyClassType() {
		return String.class;
	}
}
