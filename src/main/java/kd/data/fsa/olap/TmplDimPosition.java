/*
 * Describes one placement rule for a template: an area range string plus column and row dimension
 * maps, each dimension name mapped to a list of long ids. These are stored in a three-slot
 * positional array, with slot 0 for arearange, 1 for colDim and 2 for rowDim. updateValueArray
 * calls the parent's version first, then reads the slots in the order appendSerializedArray writes
 * them.
 */
package kd.data.fsa.olap;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;
import java.util.Map;

/**
 * 底稿定位算法
 */
public class TmplDimPosition extends BaseMServiceJsonModel {

	@JSONField(serialize = false)
	String arearange;

	@JSONField(serialize = false)
	Map<String,List<Long>> colDim;

	@JSONField(serialize = false)
	Map<String,List<Long>> rowDim;

	public String getArearange() {
		return arearange;
	}

	public void setArearange(String arearange) {
		this.arearange = arearange;
	}

	public Map<String,List<Long>> getColDim() {
		return colDim;
	}

	public void setColDim(Map<String,List<Long>> colDim) {
		this.colDim = colDim;
	}

	public Map<String,List<Long>> getRowDim() {
		return rowDim;
	}

	public void setRowDim(Map<String,List<Long>> rowDim) {
		this.rowDim = rowDim;
	}

	@Override
	protected int getArraySize() {
		return 3;
	}

	@Override
	protected Object[] appendSerializedArray(Object[] targetArray) {

		targetArray[0] = arearange;
		targetArray[1] = colDim;
		targetArray[2] = rowDim;

		return targetArray;
	}

	@Override
	protected void updateValueArray(Object[] v) {
		super.updateValueArray(v);
		this.arearange = getString(v,0);
		// Both maps are cast as they stand, with no conversion, so the map objects held in the
		// array are kept.
		this.colDim = (Map<String,List<Long>>)v[1];
		this.rowDim = (Map<String,List<Long>>)v[2];
	}

}
