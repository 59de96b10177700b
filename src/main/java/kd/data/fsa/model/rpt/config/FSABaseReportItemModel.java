/*
 * Models one report line item: the base property model plus an integer sequence number, carried in
 * the value-array slot that follows the parent's slots.
 */
package kd.data.fsa.model.rpt.config;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.data.disf.model.impl.BasePropModel;

/**
 * 标准报表明细模型基类
 */
public class FSABaseReportItemModel extends BasePropModel {
	private static final long serialVersionUID = 6082073359600069646L;
	/**
	 * 报表序号
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	protected Integer seq;
	
	public FSABaseReportItemModel() {
		super();
	}
	
	/**
	 * @param jsonArray
	 */
	public FSABaseReportItemModel(JSONArray jsonArray) {
		super(jsonArray);
	}
	
	/**
	 * @param id
	 * @param number
	 * @param name
	 */
	public FSABaseReportItemModel(Object id, String number, Object name) {
		super(id, number, name);
	}
	
	/**
	 * @param v
	 */
	public FSABaseReportItemModel(Object[] v) {
		super(v);
	}
	
	@JsonIgnore
	@JSONField(serialize = false)
	@Override
	protected int getArraySize() {
		return super.getArraySize() + 1;
	}
	
	@Override
	protected Object[] appendSerializedArray(Object[] targetArray) {
		super.appendSerializedArray(targetArray);
		// With N parent slots the sequence goes at index N, which matches the read in
		// updateValueArray and the one extra slot counted in getArraySize.
		int i = super.getArraySize();
		targetArray[i] = this.seq;
		return targetArray;
	}
	
	@Override
	protected void updateValueArray(Object[] v) {
		super.updateValueArray(v);
		int i = super.getArraySize();
		this.seq = getInteger(v, i);
	}
	
	/**
	 * Unboxes the stored Integer, so the sequence must first have been set or read from an array.
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public int getSeq() {
		return seq;
	}
	
	public void setSeq(int seq) {
		this.seq = seq;
	}
	
}
