/*
 * Models a standard report definition. Its type, id and organization sit in the parent's three
 * generic values, alongside account book type, organization view, account table and a map of
 * report items keyed by item number. It is filled either from a dynamic object, where
 * loadFromDynamicObject reads the header references and then the entry rows, or from a value array
 * through updateValueArray, which rebuilds the item map. Subclasses narrow the item type by
 * overriding getReportItemClassType, createReportItem and getReportItemKeyFetcher, which
 * initialization uses to build the map.
 */
package kd.data.fsa.model.rpt.config;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.data.disf.fetcher.IElementKeyFetcher;
import kd.data.disf.model.impl.BasePropModel;
import kd.data.disf.model.impl.IDataBaseModel;
import kd.data.disf.model.impl.IDataBaseMutableArrayMap;
import kd.data.fsa.common.enums.FSAStandardReportTypeEnum;

/**
 * 标准报表模型基类
 * 
 * @param <I>
 */
public class FSABaseReportModel<I extends FSABaseReportItemModel> extends IDataBaseModel<FSAStandardReportTypeEnum, Long, BasePropModel> {
	
	private static final long serialVersionUID = 298368457037293634L;
	
	/**
	 * 报表项列表
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	protected IDataBaseMutableArrayMap<String, I> reportItems;
	/**
	 * 账簿类型
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	protected BasePropModel acctBookType;
	/**
	 * 组织视图
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	protected BasePropModel orgview;
	/**
	 * 科目表
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	protected BasePropModel accountTable;
	
	/**
	 * A fresh model starts with an empty item map, so callers can add items at once.
	 */
	public FSABaseReportModel() {
		initialization();
	}
	
	/**
	 * @param reportType
	 * @param reportId
	 * @param org
	 * @param acctBookType
	 */
	public FSABaseReportModel(FSAStandardReportTypeEnum reportType, Long reportId, BasePropModel org, BasePropModel acctBookType) {
		// orgview and accountTable stay null here; only the dynamic-object and array paths set
		// them.
		super(reportType, reportId, org);
		this.acctBookType = acctBookType;
		initialization();
	}
	
	/**
	 * @param jsonArray
	 */
	public FSABaseReportModel(JSONArray jsonArray) {
		super(jsonArray);
	}
	
	/**
	 * @param v
	 */
	public FSABaseReportModel(Object[] v) {
		super(v);
		// updateValueArray has built and filled the map unless v was null.
		if (reportItems == null) {
			initialization();
		}
	}
	
	/**
	 * Shared fetcher that keys items by their number, so items with the same number share one key.
	 */
	private final static IElementKeyFetcher<String, FSABaseReportItemModel> rptItemKeyFetcher = new FSABasePropNumberValueKeyFetcher();
	
	/**
	 * Hook for subclasses; the raw cast lets the base item class stand in for the generic I.
	 */
	protected Class<I> getReportItemClassType() {
		return (Class) FSABaseReportItemModel.class;
	}
	
	/**
	 * Builds a base item from the referenced item object; a subclass with its own item type
	 * overrides this together with getReportItemClassType.
	 */
	protected I createReportItem(DynamicObject srcDyn) {
		FSABaseReportItemModel baseReportItemModel = new FSABaseReportItemModel();
		baseReportItemModel.loadFromDynamicObject(srcDyn, true);
		return (I) baseReportItemModel;
	}
	
	@JSONField(serialize = false)
	@JsonIgnore
	protected IElementKeyFetcher<String, I> getReportItemKeyFetcher() {
		return (IElementKeyFetcher<String, I>) (IElementKeyFetcher) rptItemKeyFetcher;
	}
	
	/**
	 * Called from constructors, so overrides of the two hooks run before subclass fields are
	 * initialized and must not depend on them.
	 */
	private final void initialization() {
		this.reportItems = new IDataBaseMutableArrayMap<String, I>(getReportItemClassType(), getReportItemKeyFetcher());
	}
	
	protected void fetchBaseValueFromDynamicObject(DynamicObject sourceDynamicObject) {
		this.v1 = FSAStandardReportTypeEnum.parseGLReportType(getString(sourceDynamicObject, "type"));
		this.v2 = getLong(sourceDynamicObject, "id");
		// Each reference is loaded only when present; a missing one leaves that field's earlier
		// value in place.
		DynamicObject orgObj = getDynamicObject(sourceDynamicObject, "org");
		if (orgObj != null) {
			this.v3 = getBasePropObject(BasePropModel.class);
			this.v3.loadFromDynamicObject(orgObj, true);
		}
		
		DynamicObject orgViewObj = getDynamicObject(sourceDynamicObject, "orgview");
		if (orgViewObj != null) {
			this.orgview = getBasePropObject(BasePropModel.class);
			this.orgview.loadFromDynamicObject(orgViewObj, true);
		}
		
		DynamicObject bookTypeObj = getDynamicObject(sourceDynamicObject, "booktype");
		if (bookTypeObj != null) {
			this.acctBookType = getBasePropObject(BasePropModel.class);
			this.acctBookType.loadFromDynamicObject(bookTypeObj, true);
		}
		
		DynamicObject accountTableObj = getDynamicObject(sourceDynamicObject, "accounttable");
		if (accountTableObj != null) {
			this.accountTable = getBasePropObject(BasePropModel.class);
			this.accountTable.loadFromDynamicObject(accountTableObj, true);
		}
		
	}
	
	public void loadFromDynamicObject(DynamicObject sourceDynamicObject, boolean fetchBaseValue) {
		// A null source leaves the model unchanged; otherwise header values are read before the
		// entry rows.
		if (sourceDynamicObject != null) {
			fetchBaseValueFromDynamicObject(sourceDynamicObject);
			fetchValueFromDynamicObject(sourceDynamicObject);
		}
	}
	
	protected void fetchValueFromDynamicObject(DynamicObject sourceDynamicObject) {
		// Items come from the "fsa_stdrptent" entry rows; a null or empty collection leaves the
		// map as it was and skips the flush.
		DynamicObjectCollection dyns = sourceDynamicObject.getDynamicObjectCollection("fsa_stdrptent");
		if (dyns != null && !dyns.isEmpty()) {
			DynamicObject rptItemDyn;
			I rptItem;
			for (DynamicObject dyn : dyns) {
				// Rows without an "rptitem" reference are skipped, and the sequence is taken from
				// the entry row, not from the referenced item.
				if ((rptItemDyn = getDynamicObject(dyn, "rptitem")) != null) {
					reportItems.cache((rptItem = createReportItem(rptItemDyn)));
					rptItem.setSeq(getInteger(dyn, "seq"));
				}
			}
			// Items cached in the loop reach the map's array only through this flush, after all
			// rows are read.
			reportItems.flushCacheToArray();
		}
	}
	
	@JsonIgnore
	@JSONField(serialize = false)
	@Override
	protected int getArraySize() {
		// Seven slots: type, id and org at 0 to 2, then book type, org view, account table and the
		// item map from the parent's size onward; with a parent size of 3 these fill indices 3 to
		// 6.
		return 7;
	}
	
	@Override
	protected Object[] appendSerializedArray(Object[] targetArray) {
		targetArray[0] = this.v1;
		targetArray[1] = this.v2;
		targetArray[2] = this.v3;
		
		int i = super.getArraySize();
		targetArray[i++] = this.acctBookType;
		targetArray[i++] = this.orgview;
		targetArray[i++] = this.accountTable;
		
		targetArray[i] = reportItems;
		return targetArray;
	}
	
	@Override
	protected void updateValueArray(Object[] v) {
		// The type slot is read as a byte code and mapped through getEnum; the other reference
		// slots are read as base property models.
		this.v1 = FSAStandardReportTypeEnum.getEnum(getByte(v, 0));
		this.v2 = getLong(v, 1);
		this.v3 = getBasePropModel(v, 2);
		
		int i = super.getArraySize();
		this.acctBookType = getBasePropModel(v, i++);
		this.orgview = getBasePropModel(v, i++);
		this.accountTable = getBasePropModel(v, i++);
		
		// A new map is built on each read, so items from the array replace any existing ones
		// instead of adding to them.
		initialization();
		reportItems.clear();
		// The item map's slot is the one after the account table, matching appendSerializedArray.
		parseFromJSONArray(getJSONArray(v, i), reportItems);
	}
	
	/**
	 * @return the reportType
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public FSAStandardReportTypeEnum getReportType() {
		return this.v1;
	}
	
	/**
	 * @param reportType
	 *            the reportType to set
	 */
	public void setReportType(FSAStandardReportTypeEnum reportType) {
		this.v1 = reportType;
	}
	
	/**
	 * @return the id
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public Long getId_2() {
		return this.v2;
	}
	
	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(Long id) {
		this.v2 = id;
	}
	
	/**
	 * @return the org
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public BasePropModel getOrg() {
		return this.v3;
	}
	
	/**
	 * @param org
	 *            the org to set
	 */
	public void setOrg(BasePropModel org) {
		this.v3 = org;
	}
	
	/**
	 * @return the reportItems
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public IDataBaseMutableArrayMap<String, I> getReportItems() {
		return reportItems;
	}
	
	/**
	 * @param reportItems
	 *            the reportItems to set
	 */
	public void setReportItems(IDataBaseMutableArrayMap<String, I> reportItems) {
		this.reportItems = reportItems;
	}
	
	/**
	 * @return the acctBookType
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public BasePropModel getAcctBookType() {
		return acctBookType;
	}
	
	/**
	 * @param acctBookType
	 *            the acctBookType to set
	 */
	public void setAcctBookType(BasePropModel acctBookType) {
		this.acctBookType = acctBookType;
	}
	
	/**
	 * @return the orgview
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public BasePropModel getOrgview() {
		return orgview;
	}
	
	/**
	 * @param orgview
	 *            the orgview to set
	 */
	public void setOrgview(BasePropModel orgview) {
		this.orgview = orgview;
	}
	
	/**
	 * @return the accountTable
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public BasePropModel getAccountTable() {
		return accountTable;
	}
	
	/**
	 * @param accountTable
	 *            the accountTable to set
	 */
	public void setAccountTable(BasePropModel accountTable) {
		this.accountTable = accountTable;
	}
}
