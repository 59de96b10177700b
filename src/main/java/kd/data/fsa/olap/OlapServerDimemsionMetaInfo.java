/*
 * Stores the name of the entity that holds the dimension's members in one slot after the base
 * class's slots, writing it in appendSerializedArray and reading it back in updateValueArray at
 * the same index.
 */
package kd.data.fsa.olap;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * 维度信息: one dimension of a consolidation model, with the entity that holds its members.
 */
public class OlapServerDimemsionMetaInfo extends OlapServerBaseMetaInfo {

	private static final long serialVersionUID = 2512478869716530912L;

	/** 维度成员实体 */
	@JSONField(serialize = false)
	@JsonIgnore
	protected String dimEntityName;

	@JSONField(serialize = false)
	@JsonIgnore
	@Override
	protected int getArraySize() {
		return super.getArraySize() + 1;
	}

	@Override
	protected Object[] appendSerializedArray(Object[] _v) {
		super.appendSerializedArray(_v);
		// The slot index is the base class's size, so the base's own slots keep their positions
		// and both directions agree on where the name sits.
		_v[super.getArraySize()] = this.dimEntityName;
		return _v;
	}

	@Override
	protected void updateValueArray(Object[] _v) {
		super.updateValueArray(_v);
		this.dimEntityName = getString(_v, super.getArraySize());
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getDimEntityName() {
		return dimEntityName;
	}
}
