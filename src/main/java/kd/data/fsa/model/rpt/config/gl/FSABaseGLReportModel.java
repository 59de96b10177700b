/*
 * Builds a general-ledger report configuration whose items are FSAGLBaseReportItemModel objects,
 * all keyed by one shared number-value key fetcher. Items come from the "entryentity" rows of a
 * source DynamicObject. Each row with a "project" reference becomes an item through
 * createReportItem and takes the row's "seq". The item is then cached in reportItems, and the
 * cache is flushed once after the loop. The constructors only hand their arguments to the parent
 * model.
 */
package kd.data.fsa.model.rpt.config.gl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.data.disf.fetcher.IElementKeyFetcher;
import kd.data.disf.model.impl.BasePropModel;
import kd.data.fsa.common.enums.FSAStandardReportTypeEnum;
import kd.data.fsa.model.rpt.config.FSABasePropNumberValueKeyFetcher;
import kd.data.fsa.model.rpt.config.FSABaseReportModel;

public class FSABaseGLReportModel extends FSABaseReportModel<FSAGLBaseReportItemModel>
{
	private static final long serialVersionUID = 298368457037293634L;

	public FSABaseGLReportModel()
	{
		super();
	}

	public FSABaseGLReportModel(FSAStandardReportTypeEnum reportType, Long reportId, BasePropModel org, BasePropModel acctBookType)
	{
		super(reportType, reportId, org, acctBookType);
	}

	public FSABaseGLReportModel(JSONArray jsonArray)
	{
		super(jsonArray);
	}

	public FSABaseGLReportModel(Object[] values)
	{
		super(values);
	}
	
	/**
	 * 按报表项编码取键的 keyFetcher
	 */
	private static final IElementKeyFetcher<String, FSAGLBaseReportItemModel> rptItemKeyFetcher = new FSABasePropNumberValueKeyFetcher<FSAGLBaseReportItemModel>();
	
	/**
	 * 获取报表项的类型
	 */
	@Override
	protected Class<FSAGLBaseReportItemModel> getReportItemClassType()
	{
		return FSAGLBaseReportItemModel.class;
	}
	
	/**
	 * 由 DynamicObject 创建报表项
	 * @param srcDyn
	 * @return
	 */
	@Override
	protected FSAGLBaseReportItemModel createReportItem(DynamicObject srcDyn)
	{
		// A new item is made on each call, so two rows that point at the same project give two
		// separate item objects.
		FSAGLBaseReportItemModel fsaglBaseReportItemModel = new FSAGLBaseReportItemModel();
		fsaglBaseReportItemModel.loadFromDynamicObject(srcDyn, true);
		return fsaglBaseReportItemModel;
	}
	
	/**
	 * 返回报表项自身的 key 获取器
	 * @return {@link IElementKeyFetcher}
	 */
	@Override
	@JSONField(serialize = false)
    @JsonIgnore
	protected IElementKeyFetcher<String, FSAGLBaseReportItemModel> getReportItemKeyFetcher()
	{
		// Returns the one static fetcher, so every instance of this class and its subclasses keys
		// its items the same way.
		return rptItemKeyFetcher;
	}
	
	/**
	 * 从分录 entryentity 的 project 字段加载报表项
	 * 
	 * @param sourceDynamicObject
	 */
	@Override
	protected void fetchValueFromDynamicObject(DynamicObject sourceDynamicObject)
	{
		DynamicObjectCollection dyns = sourceDynamicObject.getDynamicObjectCollection("entryentity"); 
		// A missing or empty entry collection returns before any caching or flush, so reportItems
		// keeps what it already held.
		if (dyns == null || dyns.isEmpty())
		{
			return;
		}
		DynamicObject rptItemDyn;
		FSAGLBaseReportItemModel rptItem;
		for (DynamicObject dyn : dyns)
		{
			// Rows without a project reference are skipped and add nothing to the cache.
			if ((rptItemDyn = getDynamicObject(dyn, "project")) != null)
			{
				reportItems.cache(rptItem = createReportItem(rptItemDyn));
				// Each item takes the seq of its own entry row, so the row order is carried on the
				// item.
				rptItem.setSeq(getInteger(dyn, "seq"));
			}
		}
		// One flush after the loop commits every cached item to the array store together.
		reportItems.flushCacheToArray();
	}
}
