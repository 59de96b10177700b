/*
 * Keeps, for each dimension index, a map from member number to lookup rows, and convert returns
 * the rows for a dimension and member number. Each dimension's type code selects an inner item
 * class through ModelType. updateValueArray rebuilds everything from a two-slot array:
 * per-dimension JSON of member number to raw rows, then the type codes. It creates each item by
 * reflection and lets its packageArray reshape the raw rows, while appendSerializedArray writes
 * the same shape back.
 */
package kd.data.fsa.olap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;
import kd.data.disf.algo.IColumnValueConverter;
import kd.data.disf.model.impl.IDataMapEntry;

/**
 * 1.单名称维(公司)：number->name
 * 2.单树层级维(核算组织、账簿、业务单元)：number->主键,父主键，名称
 * 3.单名称维期间(单期间、多级期间)：number->年，名称
 * 4.期间树层级维(期间)：   number->第一层级起始,第一层级结束，第二层级起始，第二层级结束
 * 5.动态实体树层级维(老模型、分录模型)：  number->生效时间,名称   --->主键,父主键,有效状态
 *                                            --->主键,父主键,有效状态
 *                                            ...
 */
public class OlapDimensionLookupMetaInfo extends BaseMServiceJsonModel
		implements IColumnValueConverter<String, Object[][]> {

	private static final long serialVersionUID = 7173886848678268717L;


	public OlapDimensionLookupMetaInfo() {
	}

	/**
	 * Dimension category type, by dimension index
	 */
	@JSONField(serialize = false)
	protected int [] dimLookupType;

	/** Dimension member lookup maps, with the dimension index as the array index and the member number as the map key */
	@JSONField(serialize = false)
	protected Map<String, BaseDimMemLookupValueItem>[] dimMemberLookupMaps;

	/**
	 * 维度成员表头查找表内容包装类
	 */
	public abstract class BaseDimMemLookupValueItem implements IConvertValueContent,Serializable{

		/**
		 * Lookup value rows
		 */
		@JSONField(name = "v")
		public Object[][] valueArray;

		/**
		 * Initialize the value array with the given row count
		 */
		protected Object[][] initValueArray(int _size){
			// Creates _size empty rows and returns the new array, so callers can fill row 0 in the
			// same expression.
			return this.valueArray = new Object[_size][];
		}

		/**
		 * Build the value array from the raw lookup rows
		 */
		protected abstract void packageArray(Object[][]objects);



		/**
		 * Returns the value array
		 * @return object[][]
		 */
		@Override
		public Object[][] getValueArray(Object...param){
			// Ignores the parameters and returns the stored rows; only the entity item overrides
			// this to use them.
			return this.valueArray;
		}
	}

	/**
	 * 单名称维的值内容集合
	 */
	protected class SingleNameDimMemLookupValueItem extends BaseDimMemLookupValueItem {
		public SingleNameDimMemLookupValueItem(){
			super();
		}

		@Override
		protected void packageArray(Object[][] objects) {
			// Keeps only the first value of the first raw row; empty input throws
			// ArrayIndexOutOfBoundsException.
			this.initValueArray(1)[0] = new Object[]{objects[0][0]};
		}
	}


	/**
	 * 期间维的值内容集合(年和名称列)
	 */
	protected class PeriodDimMemLookupValueItem extends BaseDimMemLookupValueItem {
		public PeriodDimMemLookupValueItem(){
			super();
		}
		@Override
		protected void packageArray(Object[][] objects) {
			Object[] object = objects[0];
			// Only the first two columns of the first raw row are kept; any further rows are
			// dropped.
			this.initValueArray(1)[0] = new Object[]{object[0], object[1]};
		}
	}


	/**
	 * 单树层级维值内容集合
	 */
	protected class SingleHierarchyDimMemLookupValueItem extends BaseDimMemLookupValueItem {
		public SingleHierarchyDimMemLookupValueItem(String id, String pid, String name) {
			super();
			// Used by entity items to hold one version as a single [id, parent id, name] row.
			this.initValueArray(1)[0] = new Object[]{id, pid, name};
		}
		public SingleHierarchyDimMemLookupValueItem(){
			super();
		}
		@Override
		protected void packageArray(Object[][] objects) {
			// Copies the first three columns of every row; a raw row with fewer than three columns
			// throws ArrayIndexOutOfBoundsException.
			this.valueArray = new Object[objects.length][];
			for (int i = 0; i < valueArray.length; i++) {
				Object[] object = objects[i];
				this.valueArray[i] = new Object[]{object[0], object[1], object[2]};
			}
		}
	}


	/**
	 * 期间树层级维值内容集合
	 */
	protected class PeriodHierarchyDimMemLookupValueItem extends BaseDimMemLookupValueItem {
		@Override
		protected void packageArray(Object[][] objects) {
			// Keeps four columns per row, in the same way as the single hierarchy item.
			this.valueArray = new Object[objects.length][];
			for (int i = 0; i < valueArray.length; i++) {
				Object[] object = objects[i];
				this.valueArray[i] = new Object[]{object[0], object[1], object[2], object[3]};
			}
		}

		public PeriodHierarchyDimMemLookupValueItem(){
			super();
		}
	}


	/**
	 * 动态实体树层级维(老模型、分录模型)
	 */
	protected class EntityHierarchyDimMemLookupValueItem extends BaseDimMemLookupValueItem {
		public EntityHierarchyDimMemLookupValueItem(){
			super();
		}
		/**
		 * Holds versions ordered by effective period code, each pairing a status with a one-row
		 * hierarchy item; packageArray rebuilds it, since it is not serialized.
		 */
		@JSONField(serialize = false)
		protected TreeMap<Integer,IDataMapEntry<String, SingleHierarchyDimMemLookupValueItem>> entityLookupMap;


		@Override
		protected void packageArray(Object[][] objects) {
			// Expects row 0 to hold, in column 0, a JSON object from period-code strings to [id,
			// pid, status] arrays, and in column 1 the name shared by all versions.
			String name = (String) objects[0][1];
			JSONObject jsonObject = (JSONObject) objects[0][0];
			Iterator<Map.Entry<String, Object>> iterator = jsonObject.entrySet().iterator();
			this.entityLookupMap = new TreeMap<>();
			// Keeps the raw rows, so that appendSerializedArray writes back the same object and
			// name that this method parses.
			this.valueArray = objects;
			while (iterator.hasNext()) {
				Map.Entry<String, Object> next = iterator.next();
				// Each key must be an integer string, otherwise NumberFormatException; the array
				// entries must be strings, otherwise ClassCastException.
				Integer key = Integer.parseInt(next.getKey());
				JSONArray value = (JSONArray) next.getValue();
				String id     = (String) value.get(0);
				String pid    = (String) value.get(1);
				String status = (String) value.get(2);
				this.entityLookupMap.put(key,new IDataMapEntry(status,new SingleHierarchyDimMemLookupValueItem(id,pid,name)));
			}
		}



		@Override
		public Object[][] getValueArray(Object... param) {
			// The first parameter must be an Integer period code. Calling with no parameters
			// throws ArrayIndexOutOfBoundsException.
			//判断传入的参数是不是整数期间编码
			if (!(param[0] instanceof Integer)) {
				throw new KDBizException("The incoming parameter type is incorrect！");
			}
			// Calling with no parameters throws ArrayIndexOutOfBoundsException before the type
			// check.
			int periodCode = (int) param[0];
			//获取该期间点生效的条目
			Map.Entry<Integer, IDataMapEntry<String, SingleHierarchyDimMemLookupValueItem>> en = this.entityLookupMap.floorEntry(periodCode);

			// floorEntry picks the latest version starting at or before the period. With versions
			// keyed 10 and 20, code 15 gets version 10, code 20 gets version 20, and code 5 finds
			// none and returns null.
			if (en != null) {
				IDataMapEntry<String, SingleHierarchyDimMemLookupValueItem> versionEntry= en.getValue();
				String status = versionEntry.getKey();
				// A version with status 4, 6, 7 or 10 yields no rows for that period; any other
				// status returns its [id, pid, name] row.
				if (status.equals("4")
						|| status.equals("6")
						|| status.equals("7")
						|| status.equals("10")) {
					return null;
				}else {
					SingleHierarchyDimMemLookupValueItem valueItem = versionEntry.getValue();

					return valueItem != null ? valueItem.getValueArray() : null;

				}
			}

			return null;
		}
	}

	@Override
	public Object[][] convert(int _dimIndex, String _dimMemberNumber, Object... _controlParam ) {
		// An out-of-range index returns null. The maps must be set first, through updateValueArray
		// or the setter, otherwise length throws NullPointerException.
		if (_dimIndex < 0 || _dimIndex >= this.dimMemberLookupMaps.length) {
			return null;
		}
		// A null or empty member number returns null without a lookup.
		if(StringUtils.isEmpty(_dimMemberNumber)){
			return null;
		}
		// The control parameters matter only to entity items, which need an Integer period code
		// first.
		BaseDimMemLookupValueItem valueItem = this.dimMemberLookupMaps[_dimIndex].get(_dimMemberNumber);
		return valueItem != null ? valueItem.getValueArray(_controlParam) : null;
	}

	@Override
	protected int getArraySize() {
		// Two slots: the lookup maps, then the type codes.
		return 2;
	}

	@Override
	protected Object[] appendSerializedArray(Object[] _v) {
		// Written in the shape updateValueArray reads: per dimension, member number to its rows;
		// then the type codes.
		JSONArray lookupMaps = new JSONArray();
		for (Map<String, BaseDimMemLookupValueItem> lookupMap : this.dimMemberLookupMaps) {
			// An ordered JSONObject keeps each dimension's member order in the output.
			JSONObject rows = new JSONObject(true);
			// Writes each item's stored valueArray; for entity items these are the raw rows, not
			// resolved versions.
			lookupMap.forEach((number, item) -> rows.put(number, item.valueArray));
			lookupMaps.add(rows);
		}
		_v[0] = lookupMaps;
		_v[1] = JSON.toJSON(this.dimLookupType);
		return _v;
	}

	@Override
	protected void updateValueArray(Object[] _v) {
		// Parsing via toString accepts either a parsed JSON array or its text.
		JSONArray jsonArray = JSONArray.parseArray(_v[0].toString());
		JSONArray lookupTypeCodes = JSONArray.parseArray(_v[1].toString());
		// The array length follows the number of type codes; slots beyond the serialized maps stay
		// null.
		this.dimMemberLookupMaps = new Map[lookupTypeCodes.size()];
		this.dimLookupType = lookupTypeCodes.toJavaObject(int[].class);
		for(int i = 0; i < jsonArray.size(); i++){
			JSONObject jsonObject = (JSONObject) jsonArray.get(i);
			// LinkedHashMap preserves the serialized member order.
			Map<String,BaseDimMemLookupValueItem> lookupMap = new LinkedHashMap<>(16);
			int finalI = i;
			// Member numbers are kept unchanged as keys; each value is built into an item by the
			// lambda.
			parseMapValue(jsonObject, lookupMap, (key) -> key, (key, o) -> {
				JSONArray dimMemberLookups = (JSONArray) o;
				// The dimension's type code must be stored as an Integer; codes outside 1 to 5
				// fall back to the single-name item through getEnum.
				Class<? extends BaseDimMemLookupValueItem> clazz = ModelType.getEnum((Integer) lookupTypeCodes.get(finalI)).getClazz();
				BaseDimMemLookupValueItem baseDimMemLookupValueItem = null;
				try {
					// The item classes are non-static inner classes, so their constructor's only
					// declared parameter is the enclosing instance, this object.
					Constructor<? extends BaseDimMemLookupValueItem> constructor = clazz.getDeclaredConstructor(OlapDimensionLookupMetaInfo.class);
					baseDimMemLookupValueItem = constructor.newInstance(this);
				} catch (Exception e) {
					// Any reflection failure is rethrown as KDBizException with an empty error
					// code and the cause's message.
					throw new KDBizException(e,new ErrorCode("",e.getMessage()));
				}
				// Copies each JSON row into a plain Object[] so packageArray receives Object[][];
				// elements stay as parsed, such as the nested JSONObject for entity items.
				Object[][] lookupArray = new Object[dimMemberLookups.size()][];
				for(int j = 0; j < dimMemberLookups.size(); j++){
					JSONArray dimMemberLookup = dimMemberLookups.getJSONArray(j);
					Object[] lookupRow = new Object[dimMemberLookup.size()];
					for(int k = 0; k < dimMemberLookup.size(); k++){
						lookupRow[k] = dimMemberLookup.get(k);
					}
					lookupArray[j] = lookupRow;
				}
				baseDimMemLookupValueItem.packageArray(lookupArray);
				return baseDimMemLookupValueItem;
			});
			// Stored at the same index as its type code.
			this.dimMemberLookupMaps[i] = lookupMap;
		}
	}

	/**
	 * 转换值对象类
	 */
	protected interface IConvertValueContent {

		Object[][] getValueArray(Object... param);

	}

	/**
	 * 查找表值内容类型
	 *
	 */
	private enum ModelType {
		SingleNameDimMemLookupValueItem(1, SingleNameDimMemLookupValueItem.class),
		SingleHierarchyDimMemLookupValueItem(2,SingleHierarchyDimMemLookupValueItem.class),
		PeriodDimMemLookupValueItem(3,PeriodDimMemLookupValueItem.class),
		PeriodHierarchyDimMemLookupValueItem(4,PeriodHierarchyDimMemLookupValueItem.class),
		EntityHierarchyDimMemLookupValueItem(5,EntityHierarchyDimMemLookupValueItem.class)
		;

		int value;

		Class<? extends BaseDimMemLookupValueItem> clazz;

		/**
		 * Construction and initialization methods
		 *
		 * @param value
		 * @param clazz
		 */
		ModelType(int value, Class<? extends BaseDimMemLookupValueItem> clazz) {
			this.value = value;
			this.clazz = clazz;
		}

		/**
		 * Enumeration value conversion enumeration object
		 *
		 * @param i
		 * @return
		 */
		public static ModelType getEnum(int i) {
			// Any code outside 1 to 5 returns the single-name constant.
			switch (i) {
				case 1:return SingleNameDimMemLookupValueItem;
				case 2:return SingleHierarchyDimMemLookupValueItem;
				case 3:return PeriodDimMemLookupValueItem;
				case 4:return PeriodHierarchyDimMemLookupValueItem;
				case 5:return EntityHierarchyDimMemLookupValueItem;
				default:return SingleNameDimMemLookupValueItem;
			}
		}

		public Class<? extends BaseDimMemLookupValueItem> getClazz() {
			return this.clazz;
		}

	}

	/**
	 * Returns the internal array itself. The setter leaves dimLookupType untouched, so the caller
	 * must keep both aligned by dimension index.
	 */
	public Map<String, BaseDimMemLookupValueItem>[] getDimMemberLookupMaps() {
		return dimMemberLookupMaps;
	}

	public void setDimMemberLookupMaps(Map<String, BaseDimMemLookupValueItem>[] dimMemberLookupMaps) {
		this.dimMemberLookupMaps = dimMemberLookupMaps;
	}

	/**
	 * Returns the lookup type code stored for the dimension; an index outside the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int getCategoryCnt(int _dimIndex) {
		return this.dimLookupType[_dimIndex];
	}

}
