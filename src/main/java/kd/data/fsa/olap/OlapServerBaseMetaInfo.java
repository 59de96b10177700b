package kd.data.fsa.olap;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Id, number and name of an object of the consolidation application, exchanged as a positional
 * array: slot 0 id, 1 number, 2 name. Subclasses append their own slots after these three.
 */
public class OlapServerBaseMetaInfo extends BaseMServiceJsonModel {

	private static final long serialVersionUID = -3169718357046466201L;

	@JSONField(serialize = false)
	@JsonIgnore
	protected Long id;

	@JSONField(serialize = false)
	@JsonIgnore
	protected String number;

	@JSONField(serialize = false)
	@JsonIgnore
	protected String name;

	public OlapServerBaseMetaInfo() {
	}

	public OlapServerBaseMetaInfo(Long _id, String _number, String _name) {
		this.id = _id;
		this.number = _number;
		this.name = _name;
	}

	@JSONField(serialize = false)
	@JsonIgnore
	@Override
	protected int getArraySize() {
		return 3;
	}

	@Override
	protected Object[] appendSerializedArray(Object[] _v) {
		_v[0] = this.id;
		_v[1] = this.number;
		_v[2] = this.name;
		return _v;
	}

	@Override
	protected void updateValueArray(Object[] _v) {
		// Ids may arrive as Integer, so they are read through getLong.
		this.id = getLong(_v, 0);
		this.number = getString(_v, 1);
		this.name = getString(_v, 2);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Long getId() {
		return id;
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getNumber() {
		return number;
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getName() {
		return name;
	}
}
