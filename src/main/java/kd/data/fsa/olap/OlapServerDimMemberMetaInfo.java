package kd.data.fsa.olap;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * 维度成员信息: one member of a dimension, with its long number ("!" between the levels), the id
 * of its parent and its storage type ("3" = shared member).
 */
public class OlapServerDimMemberMetaInfo extends OlapServerBaseMetaInfo {

	private static final long serialVersionUID = -6409915337526325337L;

	@JSONField(serialize = false)
	@JsonIgnore
	protected String longNumber;

	@JSONField(serialize = false)
	@JsonIgnore
	protected Long parent;

	@JSONField(serialize = false)
	@JsonIgnore
	protected String storageType;

	@JSONField(serialize = false)
	@JsonIgnore
	@Override
	protected int getArraySize() {
		return super.getArraySize() + 3;
	}

	@Override
	protected Object[] appendSerializedArray(Object[] _v) {
		super.appendSerializedArray(_v);
		// Own slots follow the parent's: long number, parent id, storage type.
		int index = super.getArraySize();
		_v[index++] = this.longNumber;
		_v[index++] = this.parent;
		_v[index] = this.storageType;
		return _v;
	}

	@Override
	protected void updateValueArray(Object[] _v) {
		super.updateValueArray(_v);
		int index = super.getArraySize();
		this.longNumber = getString(_v, index++);
		this.parent = getLong(_v, index++);
		this.storageType = getString(_v, index);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getLongNumber() {
		return longNumber;
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Long getParent() {
		return parent;
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getStorageType() {
		return storageType;
	}
}
