/*
 * Represents an OLAP report template whose own values sit after the parent's slots in the
 * positional array: viewpoint, page dimensions and position rules take three slots starting at
 * super.getArraySize(). When an array is read back, updateValueArray rebuilds TmplDimPosition
 * objects from raw maps and builds dimTypeIndex, which maps each dimension name to where it
 * appears in the report. dimTypeIndex is filled only by updateValueArray and is never written to
 * the array, so it stays null on a template built through setters alone.
 */
package kd.data.fsa.olap;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * olap报表
 */
public class Template extends OlapServerBaseMetaInfo {

	/**
	 * 报表维度类型index
	 */
	@JSONField(serialize = false)
	Map<String, Integer> dimTypeIndex;

	/**
	 * 视点维 adjust_fact,Long
	 */
	@JSONField(serialize = false)
	Map<String, Long> viewpoint;

	/**
	 * 页面维 String,[様式,科目]
	 */
	@JSONField(serialize = false)
	Map<String, List<Long>> pageDim;

	/**
	 * 底稿位置算法
	 */
	@JSONField(serialize = false)
	List<TmplDimPosition> tmplDimPositions;

	@Override
	protected int getArraySize() {
		// Three extra slots are appended after the parent's: viewpoint, pageDim and
		// tmplDimPositions.
		return super.getArraySize() + 3;
	}

	public Map<String, Long> getViewpoint() {
		return viewpoint;
	}

	public void setViewpoint(Map<String, Long> viewpoint) {
		this.viewpoint = viewpoint;
	}

	public Map<String, List<Long>> getPageDim() {
		return pageDim;
	}

	public void setPageDim(Map<String, List<Long>> pageDim) {
		this.pageDim = pageDim;
	}

	public List<TmplDimPosition> getTmplDimPositions() {
		return tmplDimPositions;
	}

	public void setTmplDimPositions(List<TmplDimPosition> tmplDimPositions) {
		this.tmplDimPositions = tmplDimPositions;
	}

	@Override
	protected Object[] appendSerializedArray(Object[] targetArray) {
		super.appendSerializedArray(targetArray);
		// Writing starts right after the parent's slots; for example, if the parent uses 3, these
		// values go to indexes 3, 4 and 5.
		int index = super.getArraySize();
		targetArray[index++] = viewpoint;
		targetArray[index++] = pageDim;
		targetArray[index] = tmplDimPositions;
		return targetArray;
	}

	@Override
	protected void updateValueArray(Object[] v) {
		super.updateValueArray(v);
		int index = super.getArraySize();
		this.viewpoint = (Map<String, Long>) v[index++];
		this.pageDim = (Map<String, List<Long>>) v[index++];
		// Position rules arrive as raw maps, each holding its own positional array under the key
		// "v", and are turned into objects below.
		List<Map> rawPositions = (List<Map>) v[index];

		// Rebuilt from scratch on each update, so dimension names from an earlier array do not
		// linger.
		this.dimTypeIndex = new HashMap<>(16);
		this.tmplDimPositions = null;
		if (rawPositions != null && rawPositions.size() > 0) {
			tmplDimPositions = new ArrayList<>(rawPositions.size());
			for (Map rawPosition : rawPositions) {
				TmplDimPosition position = new TmplDimPosition();
				position.setV(((List) rawPosition.get("v")).toArray());
				Map<String, List<Long>> rowDim = position.getRowDim();
				Map<String, List<Long>> colDim = position.getColDim();
				// Row dimensions get code 3 and column dimensions code 4; putIfAbsent keeps the
				// first code seen, so a name found in both row and column stays 3.
				rowDim.keySet().forEach(s -> this.dimTypeIndex.putIfAbsent(s, 3));
				colDim.keySet().forEach(s -> this.dimTypeIndex.putIfAbsent(s, 4));
				tmplDimPositions.add(position);
			}
		}
		// Viewpoint (1) and then page (2) use put, so they override row and column codes. Example:
		// viewpoint {a}, pageDim {b}, and a row dimension set {a, c} give a=1, b=2, c=3.
		if (this.viewpoint != null) {
			this.viewpoint.keySet().forEach(s -> this.dimTypeIndex.put(s, 1));
		}
		if (this.pageDim != null) {
			this.pageDim.keySet().forEach(s -> this.dimTypeIndex.put(s, 2));
		}

	}

	@Override
	public String toString() {
		return "Template{" + "id=" + id + ", number='" + number + '\'' + ", name='" + name + '\'' + ", viewpoint="
				+ viewpoint + ", pageDim=" + pageDim + ", tmplDimPositions=" + tmplDimPositions + '}';
	}

	/**
	 * Null until updateValueArray has run.
	 */
	public Map<String, Integer> getDimTypeIndex() {
		return dimTypeIndex;
	}
}
