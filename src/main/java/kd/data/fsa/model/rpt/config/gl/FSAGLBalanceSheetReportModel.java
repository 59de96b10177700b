/*
 * Extends the general-ledger report model for balance sheets with a second collection,
 * equityReportItems, beside the inherited reportItems, which here holds the asset items. On load,
 * each entry row can fill both collections: its "asset" reference becomes an asset item and its
 * "equity" reference becomes an equity item, and both take the row's seq. In the serialized array,
 * the equity collection takes one slot after the parent's slots, and updateValueArray reads it
 * back from there. The array constructors reach updateValueArray inside the super constructor, so
 * the equity collection is built either there or in the constructor body, whichever runs first.
 */
package kd.data.fsa.model.rpt.config.gl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.data.disf.model.impl.BasePropModel;
import kd.data.disf.model.impl.IDataBaseMutableArrayMap;
import kd.data.fsa.common.enums.FSAStandardReportTypeEnum;

public class FSAGLBalanceSheetReportModel extends FSABaseGLReportModel
{
	private static final long serialVersionUID = 3593803200630123038L;

	/**
	 * 权益报表项集合
	 */
	protected IDataBaseMutableArrayMap<String, FSAGLBaseReportItemModel> equityReportItems;

	public FSAGLBalanceSheetReportModel()
	{
		super();
		// This runs after the super constructor; the array constructors run it only when
		// updateValueArray has not already built equityReportItems.
		initialization();
	}

	public FSAGLBalanceSheetReportModel(FSAStandardReportTypeEnum reportType, Long reportId, BasePropModel org, BasePropModel acctBookType)
	{
		super(reportType, reportId, org, acctBookType);
		// Whatever reportType is passed here, initialization replaces it with Balance_Sheet.
		initialization();
	}

	public FSAGLBalanceSheetReportModel(JSONArray jsonArray)
	{
		super(jsonArray);
		// updateValueArray has built and filled the equity items unless the array was null.
		if (equityReportItems == null)
		{
			initialization();
		}
	}

	public FSAGLBalanceSheetReportModel(Object[] values)
	{
		super(values);
		// updateValueArray has built and filled the equity items unless values was null.
		if (equityReportItems == null)
		{
			initialization();
		}
	}

	/**
	 * Fixes the report type to Balance_Sheet and creates an empty equity collection with the same
	 * item class and key fetcher as the parent's report items, so both collections key items
	 * alike.
	 */
	private final void initialization()
	{
		this.setReportType(FSAStandardReportTypeEnum.Balance_Sheet);
		equityReportItems = new IDataBaseMutableArrayMap<String, FSAGLBaseReportItemModel>(getReportItemClassType(), getReportItemKeyFetcher());
	}

	/**
	 * 从分录加载资产报表项和权益报表项
	 * 
	 * @param sourceDynamicObject
	 */
	@Override
	protected void fetchValueFromDynamicObject(DynamicObject sourceDynamicObject)
	{
		DynamicObjectCollection dyns = sourceDynamicObject.getDynamicObjectCollection("entryentity");
		if (dyns != null && !dyns.isEmpty())
		{
			// 清空当前报表项、权益报表项缓存
			this.reportItems.clear(0);
			this.equityReportItems.clear(0);

			DynamicObject rptItemDyn;
			// The asset and equity properties are looked up once from the row type and then read
			// per row with getValueFast, not by name.
			IDataEntityProperty assetProp = dyns.getDynamicObjectType().getProperty("asset");
			IDataEntityProperty equityProp = dyns.getDynamicObjectType().getProperty("equity");
			for (DynamicObject dyn : dyns)
			{
				FSAGLBaseReportItemModel rptItemBuf;
				// The seq is read once per row and given to both of that row's items, so paired
				// asset and equity items share a seq.
				Integer seq = getInteger(dyn, "seq");
				// 1.报表资产项
				if ((rptItemDyn = (DynamicObject) assetProp.getValueFast(dyn)) != null)
				{
					rptItemBuf = new FSAGLBaseReportItemModel();
					rptItemBuf.loadFromDynamicObject(rptItemDyn, true);

					this.reportItems.cache(rptItemBuf); // 添加到当前报表项缓存
					rptItemBuf.setSeq(seq);
				}
				// 2.权益报表项
				if ((rptItemDyn = (DynamicObject) equityProp.getValueFast(dyn)) != null)
				{
					rptItemBuf = new FSAGLBaseReportItemModel();
					rptItemBuf.loadFromDynamicObject(rptItemDyn, true);

					this.equityReportItems.cache(rptItemBuf); // 添加到权益项缓存
					rptItemBuf.setSeq(seq);
				}
			}

			// 提交所有的缓存到数组存储
			this.reportItems.flushCacheToArray();
			// Both collections are flushed only after every row is read, so neither array holds a
			// partial load.
			this.equityReportItems.flushCacheToArray();
		}
		else
		{
			// With no entry rows, both collections end up empty rather than keeping earlier items.
			this.reportItems.clear(0);
			this.equityReportItems.clear(0);
		}
		// Set after both branches, so it runs even when no rows were found.
		this.v1 = FSAStandardReportTypeEnum.Balance_Sheet;
	}

	/**
	 * The parent's size is the index of the equity slot; for example, if the parent uses 10 slots,
	 * this class uses 11 and equity sits at index 10.
	 */
	@Override
	@JSONField(serialize = false)
	@JsonIgnore
	protected int getArraySize()
	{
		// 在父类数组之后追加权益项集合
		return super.getArraySize() + 1;
	}

	@Override
	protected Object[] appendSerializedArray(Object[] targetArray)
	{
		super.appendSerializedArray(targetArray);
		// super.getArraySize() is called explicitly, because this class's own getArraySize would
		// point one past the equity slot.
		final int i = super.getArraySize();

		// The slot holds a reference to the live collection object.
		targetArray[i] = equityReportItems;

		return targetArray;
	}

	@Override
	protected void updateValueArray(Object[] values)
	{
		// The parent's fields are restored first, and the equity items are then read from the slot
		// that appendSerializedArray writes.
		super.updateValueArray(values);
		final int i = super.getArraySize();

		// The collection is cleared first, so parsing replaces the previous equity items instead
		// of merging into them. Called from the super constructor, it builds the collection first.
		if (equityReportItems == null)
		{
			initialization();
		}
		equityReportItems.clear(); // 覆盖模式，先清空集合容器
		// Slot i is read as a JSON array, and its elements fill the emptied collection.
		parseFromJSONArray(getJSONArray(values, i), equityReportItems);
	}

	/**
	 * Returns the live collection, so changes a caller makes show up in this model.
	 */
	public IDataBaseMutableArrayMap<String, FSAGLBaseReportItemModel> getEquityReportItems()
	{
		return equityReportItems;
	}

	public void setEquityReportItems(IDataBaseMutableArrayMap<String, FSAGLBaseReportItemModel> equityReportItems)
	{
		this.equityReportItems = equityReportItems;
	}

}
