/*
 * Holds three measure-related values, two indexes and a field name, and maps them to and from a
 * fixed three-slot positional array. appendSerializedArray writes them at indexes 0 to 2, and
 * updateValueArray reads them back from the same indexes, so both must stay in step with
 * getArraySize. The fields and getters are excluded from fastjson and Jackson property
 * serialization, leaving the positional array as the form this class fills.
 */
package kd.data.fsa.olap;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * 度量信息
 */
public class OlapServerMeasureMetaInfo extends BaseMServiceJsonModel {
	private static final long serialVersionUID = 5390849236474468734L;

	@JSONField(serialize = false)
	@JsonIgnore
	protected Integer measureTypeFieldIndex;

	@JSONField(serialize = false)
	@JsonIgnore
	protected String measureTypeField;

	@JSONField(serialize = false)
	@JsonIgnore
	protected Integer measureFieldIndex;

	@Override
	public String toString() {
		return "OlapServerMeasureMetaInfo [measureTypeFieldIndex=" + measureTypeFieldIndex + ", measureTypeField="
				+ measureTypeField + ", measureFieldIndex=" + measureFieldIndex + "]";
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Integer getMeasureTypeFieldIndex() {
		return measureTypeFieldIndex;
	}

	public void setMeasureTypeFieldIndex(Integer measureTypeFieldIndex) {
		this.measureTypeFieldIndex = measureTypeFieldIndex;
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getMeasureTypeField() {
		return measureTypeField;
	}

	public void setMeasureTypeField(String measureTypeField) {
		this.measureTypeField = measureTypeField;
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Integer getMeasureFieldIndex() {
		return measureFieldIndex;
	}

	public void setMeasureFieldIndex(Integer measureFieldIndex) {
		this.measureFieldIndex = measureFieldIndex;
	}

	@Override
	@JSONField(serialize = false)
	@JsonIgnore
	protected int getArraySize() {
		// Must equal the number of slots written and read below; a larger array would leave unused
		// slots, and a smaller one would fail on the writes at index 2.
		return 3;
	}

	@Override
	protected Object[] appendSerializedArray(Object[] targetArray) {

		// The slot order is 0 type index, 1 type field, 2 measure index, and it is shared with
		// updateValueArray; reordering only one side swaps values on the round trip.
		targetArray[0] = measureTypeFieldIndex;
		targetArray[1] = measureTypeField;
		targetArray[2] = measureFieldIndex;

		return targetArray;
	}

	@Override
	protected void updateValueArray(Object[] v) {
		// Reads back through the inherited getInteger and getString helpers, at the same indexes
		// used when writing.
		measureTypeFieldIndex = getInteger(v, 0);
		measureTypeField = getString(v, 1);
		measureFieldIndex = getInteger(v, 2);
	}
}
