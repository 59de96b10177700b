/*
 * Reads general-ledger data for analysis. Account books come from gl_accountbook by (org, book
 * type) pairs: each pair becomes a QFilter, the filters are ORed in a QFilterBuilder, and each row
 * is loaded into a KDGLAccountBook keyed by its own org and book type. KPI and report-item figures
 * come from FdaKpiService through invokeGLBizService, inherited from IDataMServiceUtil. Report
 * items are read from gl_manage_rptitem and pushed to a consumer; the list and map variants supply
 * that consumer.
 */
package kd.data.fsa.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.data.disf.model.impl.IDataMapEntry;
import kd.data.disf.utils.IDataMServiceUtil;
import kd.data.disf.utils.QFilterBuilder;
import kd.data.fsa.common.enums.FSAStandardReportTypeEnum;
import kd.data.fsa.model.rpt.config.gl.FSAGLBaseReportItemModel;
import kd.data.fsa.model.rpt.config.gl.KDGLAccountBook;

public class FSAGLReportDataProvider extends IDataMServiceUtil {

	private static final Log logger = LogFactory.getLog(FSAGLReportDataProvider.class);
	
	/**
	 * Private constructor, because every member is static.
	 */
	private FSAGLReportDataProvider() {

	}

	/**
	 * Columns loaded for each account-book row before the row is passed to
	 * KDGLAccountBook.loadFromDynamicObject.
	 */
	private static final String selectFields = "accountingSys,org,booksType,accountTable,baseCurrency,exratetable,periodType,startPeriod,curPeriod,defaultVoucherType,yearProfitAcct,assetBook,policyBook,costAccount,aporg,casorg";

	/**
	 * Wraps one (org, book type) pair in a single-element list and returns the first map value, or
	 * null when no book matches.
	 */
	public static KDGLAccountBook getGLAcctBookAndPeriodTypeCode(long orgId, long acctBookTypeId) {
		Map<IDataMapEntry<Long, Long>, KDGLAccountBook> result = getGLAcctBookAndPeriodTypeCode(
				Collections.singletonList(new IDataMapEntry<Long, Long>(orgId, acctBookTypeId)));
		return (result == null || result.isEmpty()) ? null : result.values().iterator().next();
	}

	public static Map<IDataMapEntry<Long, Long>, KDGLAccountBook> getGLAcctBookAndPeriodTypeCode(
			Collection<IDataMapEntry<Long, Long>> filterConditions) {
		// Each pair becomes org = key AND booksType = value.
		return getKDGLAccountBookByConditions(filterConditions, x -> {
			return new QFilter("org", "=", x.getKey()).and("booksType", "=", x.getValue());
		});
	}

	/**
	 * Lets the caller decide how each pair maps to a filter. The filters are ORed, so a row that
	 * matches any pair is returned.
	 */
	public static Map<IDataMapEntry<Long, Long>, KDGLAccountBook> getKDGLAccountBookByConditions(
			Collection<IDataMapEntry<Long, Long>> filterConditions,
			Function<IDataMapEntry<Long, Long>, QFilter> function) {
		QFilterBuilder builder = new QFilterBuilder();
		for (IDataMapEntry<Long, Long> pair : filterConditions) {
			builder.or(function.apply(pair));
		}
		return getKDGLAccountBookByConditions(builder);
	}

	public static Map<IDataMapEntry<Long, Long>, KDGLAccountBook> getKDGLAccountBookByConditions(
			QFilterBuilder filterBuilder) {
		DynamicObjectCollection doCol = QueryServiceHelper.query("gl_accountbook", selectFields,
				filterBuilder.toArray());
		Map<IDataMapEntry<Long, Long>, KDGLAccountBook> returnMap = new HashMap<>();
		if (doCol != null && !doCol.isEmpty()) {
			KDGLAccountBook acctBook;
			for (DynamicObject dyn : doCol) {
				acctBook = new KDGLAccountBook();
				acctBook.loadFromDynamicObject(dyn);
				// Keys are rebuilt from the loaded book, not taken from the input pairs. A later
				// row with the same org and booksType replaces an earlier one.
				IDataMapEntry<Long, Long> iDataMapEntry = new IDataMapEntry<>(acctBook.getOrg(), acctBook.getBooksType());
				returnMap.put(iDataMapEntry, acctBook);
			}
		}

		return returnMap;
	}

	/**
	 * Adds only the criteria that are given, and returns null rather than an empty array when none
	 * is given.
	 */
	private static QFilter[] getGLCommonQFilters(Collection<Long> orgIds, Long acctBookTypeId, Long acctTableId,
			String singleColRptType) {
		List<QFilter> flist = new LinkedList<>();
		if (orgIds != null && !orgIds.isEmpty()) 
			flist.add(new QFilter("org", "in", orgIds));
		if (acctTableId != null) 
			flist.add(new QFilter("accounttable", "=", acctTableId));
		if (acctBookTypeId != null) 
			flist.add(new QFilter("booktype", "=", acctBookTypeId));
		if (singleColRptType != null) 
			flist.add(new QFilter("type", "=", singleColRptType));
		return flist.isEmpty() ? null : flist.toArray(new QFilter[0]);
	}

	public static Map<String, Map<String, Object>> getGLAllkpis(Collection<Long> orgIds, Long acctBookTypeId,
			Long acctTableId, Long periodTypeId, Long periodId, Long orgViewId, int amtPrecision) {
		// The array order (orgIds, orgViewId, acctBookTypeId, acctTableId, periodTypeId, periodId,
		// amtPrecision) differs from this method's parameter order. Arguments are passed by
		// position, so this order must be kept.
		return invokeGLBizService(Map.class, "FdaKpiService", "getKpi",
				new Object[] { orgIds, orgViewId, acctBookTypeId, acctTableId, periodTypeId, periodId, amtPrecision });
	}

	/**
	 * reportTypeCode: Balance_Sheet/ Income_Statement/ Cash_Flow
	 * orgViewId:0->nonGroup else ->group
	 */
	public static Map<Long, List<List<BigDecimal>>> getReportItemCalcValues(String reportTypeCode,
			Collection<Long> orgIds, Long orgViewId, Long acctBookTypeId, Long acctTableId, Long periodTypeId,
			Collection<Long> periodIds, int amtPrecision) {

		// Arguments go by position in the listed order, with orgViewId third; the result type is
		// given as null.
		return invokeGLBizService(null,"FdaKpiService", "getReportItemCalcValues",
				new Object[] { reportTypeCode, orgIds, orgViewId, acctBookTypeId, acctTableId, periodTypeId, periodIds,
						amtPrecision });
	}

	/**
	 * @param orgViewId      0 non-group; >0 group
	 */
	public static Map<Long, Map<String, BigDecimal[]>> getReportItemValues(String reportTypeCode, Collection<Long> orgIds, Long orgViewId,
			Long acctBookTypeId, Long acctTableId, Long periodTypeId, Collection<Long> periodIds, int amtPrecision) {

		return invokeGLBizService(null, "FdaKpiService", "getReportItemValues", new Object[] { reportTypeCode, orgIds, orgViewId,
					acctBookTypeId, acctTableId, periodTypeId, periodIds, amtPrecision });
	}

	/**
	 * 根据报表类型、组织查询报表项目
	 * @param reportType 报表类型，不传则为所有类型
	 * @param orgIds 组织主键，不传则为所有组织
	 * @param dataSourceType 数据来源
	 * @return 报表项目集合
	 */
	public static List<FSAGLBaseReportItemModel> getGLReportItems(FSAStandardReportTypeEnum reportType,
			List<Long> orgIds, String dataSourceType) {
		List<FSAGLBaseReportItemModel> resultList = new ArrayList<>();
		// Items are appended in the order the query returns them.
		queryGLReportItems(item->resultList.add(item),reportType, orgIds, dataSourceType);
		return resultList;
	}

	/**
	 * 根据报表类型、组织查询报表项目(key-项目名称，value-报表项目)
	 */
	public static Map<String, FSAGLBaseReportItemModel> getGLReportItemMap(FSAStandardReportTypeEnum reportType,
																		   List<Long> orgIds, String dataSourceType) {
		Map<String, FSAGLBaseReportItemModel> resultMap = new HashMap<>();
		// Keyed by item name, so items that share a name overwrite each other and the last one
		// read wins.
		queryGLReportItems(item->{resultMap.put(item.getName(),item);},
				reportType, orgIds, dataSourceType);
		return resultMap;
	}

	/**
	 * 根据报表类型、组织查询报表项目，遍历每个item
	 */
	public static void queryGLReportItems(Consumer<FSAGLBaseReportItemModel> outputConsumer, FSAStandardReportTypeEnum reportType, List<Long> orgIds, String dataSourceType) {
		// A null consumer returns before any query runs.
		if(outputConsumer == null) return;
		List<QFilter> filterList = new LinkedList<>();
		// Only rows with enable = 1 and status C are read.
		filterList.add(new QFilter("enable", "=", "1"));
		filterList.add(new QFilter("status", "=", "C"));
		if (reportType != null) {
			String glReportType = null;
			// Maps the report type to the GL report entity stored in rptunit; for example,
			// Income_Statement gives rptunit = gl_showincome.
			switch (reportType) {
				case Balance_Sheet:
					glReportType = "gl_balancesheet";
					break;
				case Income_Statement:
					glReportType = "gl_showincome";
					break;
				case Cash_Flow:
					glReportType = "gl_cashflowstat";
					break;
				default:
					break;
			}
			filterList.add(new QFilter("rptunit", "=", glReportType));
		}
		if (orgIds != null && orgIds.size() > 0) {
			filterList.add(new QFilter("org", "in", orgIds));
		}
		if (dataSourceType != null) {
			filterList.add(new QFilter("datasource", "=", dataSourceType));
		}
		DynamicObjectCollection dyns = QueryServiceHelper.query("gl_manage_rptitem",
				"id,number,name,org, istotalrow, datasource, rptunit", filterList.toArray(new QFilter[0]));
		if (dyns != null && !dyns.isEmpty()) {
			for (DynamicObject dyn : dyns) {
				FSAGLBaseReportItemModel fsaglBaseReportItemModel = new FSAGLBaseReportItemModel();
				// Each row becomes a fresh model that goes straight to the consumer; nothing is
				// kept here.
				fsaglBaseReportItemModel.loadFromDynamicObject(dyn, true);
				outputConsumer.accept(fsaglBaseReportItemModel);
			}
		}
	}

}
