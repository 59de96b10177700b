/*
 * Adds a total-row flag to a report item. The flag is filled from the source's "istotalrow" field
 * and stored in one array slot after the parent's slots. appendSerializedArray and
 * updateValueArray both find that slot through super.getArraySize(), so writing and reading agree
 * on its index.
 */
package kd.data.fsa.model.rpt.config.gl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.bos.dataentity.entity.DynamicObject;
import kd.data.fsa.model.rpt.config.FSABaseReportItemModel;

public class FSAGLBaseReportItemModel extends FSABaseReportItemModel
{
	private static final long serialVersionUID = 6082073359600069646L;

	/**
	 * 是否是合计项
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	protected Boolean isTotalItem;

	public FSAGLBaseReportItemModel()
	{
		super();
	}
	
	public FSAGLBaseReportItemModel(JSONArray jsonArray)
	{
		super(jsonArray);
	}

	public FSAGLBaseReportItemModel(Object id, String number, Object name)
	{
		super(id, number, name);
	}

	public FSAGLBaseReportItemModel(Object[] values)
	{
		super(values);
	}

	@Override
	@JSONField(serialize = false)
	@JsonIgnore
	protected int getArraySize()
	{
		// 在父类数组之后追加是否合计项
		return super.getArraySize() + 1;
	}

	@Override
	protected Object[] appendSerializedArray(Object[] targetArray)
	{
		super.appendSerializedArray(targetArray);
		final int i = super.getArraySize();

		// The flag is written at the first index past the parent's slots.
		targetArray[i] = isTotalItem;

		return targetArray;
	}

	@Override
	protected void updateValueArray(Object[] values)
	{
		super.updateValueArray(values);
		final int i = super.getArraySize();

		// Reads the index appendSerializedArray writes; for example, with 5 parent slots, the flag
		// is element 5 of a 6-element array.
		isTotalItem = getBoolean(values, i);
	}
	
	@Override
	protected void fetchValueFromDynamicObject(DynamicObject sourceDynamicObject)
	{
		// This override reads only the flag and does not touch the parent's fields.
		isTotalItem = getBoolean(sourceDynamicObject, "istotalrow");
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Boolean isTotalItem()
	{
		// Returns the boxed value, which is null until a load or the setter assigns it.
		return isTotalItem;
	}

	public void setTotalItem(Boolean isTotalItem)
	{
		this.isTotalItem = isTotalItem;
	}

}
