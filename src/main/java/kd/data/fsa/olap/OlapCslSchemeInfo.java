/*
 * Scheme metadata that adds a long number to the base id, number and name. The long number travels
 * only as one extra slot in the base class's array form, since the field is excluded from JSON
 * field serialization.
 */
package kd.data.fsa.olap;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class OlapCslSchemeInfo extends OlapServerBaseMetaInfo {

	public OlapCslSchemeInfo(Long _id, String _number, String _name, String _longNumber) {
		super(_id, _number, _name);
		this.longNumber = _longNumber;
	}

	public OlapCslSchemeInfo() {
	}

	@JSONField(serialize = false)
	@JsonIgnore
	protected String longNumber;

	@JSONField(serialize = false)
	@JsonIgnore
	@Override
	protected int getArraySize() {
		return super.getArraySize() + 1;
	}

	@Override
	protected Object[] appendSerializedArray(Object[] _v) {
		super.appendSerializedArray(_v);
		// The new slot comes right after the base's values, and updateValueArray reads it back
		// from the same index.
		_v[super.getArraySize()] = this.longNumber;
		return _v;
	}

	@Override
	protected void updateValueArray(Object[] _v) {
		super.updateValueArray(_v);
		this.longNumber = getString(_v, super.getArraySize());
	}
}
