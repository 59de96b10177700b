/*
 * Syncs general-ledger report data into FSA report fact entities for the given mappings,
 * organizations and periods. synData creates an instance that holds the task token. That instance
 * loads the fsa_rptmappings records and marks the existing facts of the mapped report types as
 * deleted. Then, for each mapping, it fetches report item amounts, evaluates the mapping formulas
 * period by period and saves the results in batches per report entity. breakPoint records that
 * marking has finished: on failure, saveRollBackReportFacts and markDeleteRollbackReportFacts run
 * only when it is 1. On success, deleteReportFacts runs asynchronously on the same instance's
 * rptMappings and token.
 */
package kd.data.fsa.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.data.disf.model.impl.IDataMapEntry;
import kd.data.disf.task.IDataWorkTaskManager;
import kd.data.fsa.common.constant.FSACommonConstant;
import kd.data.fsa.common.enums.FSARptDataMappingSrcTypeEnum;
import kd.data.fsa.common.enums.FSAStandardReportTypeEnum;
import kd.data.fsa.common.enums.FSASyncLogStatusEnum;
import kd.data.fsa.model.rpt.config.FSABaseRptModel;
import kd.data.fsa.model.rpt.config.FSAPeriod;
import kd.data.fsa.model.rpt.config.FSARptBalanceModel;
import kd.data.fsa.model.rpt.config.FSARptCashFlowModel;
import kd.data.fsa.model.rpt.config.FSARptIncomeModel;
import kd.data.fsa.model.rpt.operation.FSARptDataSynComputeResult;
import kd.data.fsa.model.rpt.operation.FSARptFactOperationParam;

import org.apache.commons.lang3.StringUtils;

/**
 * 数据同步任务处理帮助类
 */
public class FSARptDataSyncHelper {
    
    private static final Log logger = LogFactory.getLog(FSARptDataSyncHelper.class);
    /**
     * 任务token
     */
    private long token;
    /**
     * 是否需要返回列表参数
     */
    private boolean isNeedReturnList = false;
    /**
     * 映射表数据
     */
    DynamicObjectCollection rptMappings;
    /**
     * 断点标志，1表示已标记删除FSA数据
     */
    private int breakPoint = 0;

    /**
     * isNeedReturnList defaults to false, so saveInRpt returns null and synDatastart collects no
     * saved objects.
     */
    public FSARptDataSyncHelper(Long token) {
        this(false, token);
    }

    public FSARptDataSyncHelper(boolean isNeedReturnList, Long token) {
        this.isNeedReturnList = isNeedReturnList;
        this.token = token;
    }

    /**
     * 数据映射处理任务
     *
     * @param token      任务token
     * @param mappingIds 映射表主键ID集合
     * @param orgIds     核算组织ID
     * @param periodIds  会计期间ID
     * @return 返回任务处理结果
     */
    public static IDataMapEntry<FSASyncLogStatusEnum, String> synData(Long token, List<Long> mappingIds, List<Long> orgIds, List<Long> periodIds) {
        // Each call creates a new instance, so rptMappings, breakPoint and token are per-task
        // state shared by the synchronous work and the asynchronous delete.
        FSARptDataSyncHelper syncHelper = new FSARptDataSyncHelper(token);

        IDataMapEntry<FSASyncLogStatusEnum, String> iDataMapEntry;
        try {
            syncHelper.synDatastart(mappingIds, orgIds, periodIds);
            iDataMapEntry = new IDataMapEntry<>(FSASyncLogStatusEnum.SUCCESS, "success");
        } catch (Exception e) {
            logger.error("Synchronization task failed", e);
            // Rollback runs before the exception is rethrown as KDBizException, and because the
            // method exits with that exception, the asynchronous delete is never scheduled for a
            // failed task.
            syncHelper.rollBack(orgIds, periodIds);
            throw new KDBizException(e, new ErrorCode("", e.getMessage()));
        }
        // 异步删除已标记删除的数据
        IDataWorkTaskManager.getInstance().execute(
            () -> syncHelper.deleteFsaData(syncHelper.rptMappings, syncHelper.token)
        );
        // The SUCCESS entry is returned without waiting for the asynchronous delete, so the
        // delete's outcome is not reflected in it.
        return iDataMapEntry;
    }

    /**
     * 数据映射处理任务
     *
     * @param token           任务token
     * @param mappingId       映射表主键ID
     * @param orgId           核算组织ID
     * @param periodId        会计期间类型ID
     * @param startPeriod     开始期间
     * @param endPeriod       结束期间
     * @return 返回任务处理结果
     */
    public static IDataMapEntry<FSASyncLogStatusEnum, String> synData(Long token, Long mappingId, Long orgId, Long periodId,
                                                                      FSAPeriod startPeriod, FSAPeriod endPeriod) {
        // The single mapping and org are wrapped into one-element lists so the list overload does
        // all the work.
        List<Long> mappingIds = Collections.singletonList(mappingId);
        List<Long> orgIds = Collections.singletonList(orgId);

        // Covers every period of type periodId from the start date of startPeriod to the end
        // date of endPeriod.
        List<Long> periodIds = FSAPeriodUtils.getIdBetweenPeriods(periodId, startPeriod, endPeriod);
        // If no period lies wholly inside the range, periodIds is empty and is passed on
        // unchanged.
        return synData(token, mappingIds, orgIds, periodIds);
    }

    /**
     * 任务失败后回滚数据
     *
     * @param orgIds    核算组织
     * @param periodIds 会计区间
     */
    private void rollBack(List<Long> orgIds, List<Long> periodIds) {
        // Nothing is undone unless mappings were loaded and marking had completed; both steps use
        // the failed task's orgs and periods, and saving rollback runs before the delete marks are
        // undone.
        if (rptMappings != null && breakPoint == 1) {
            saveRollBackFsaData(rptMappings, orgIds, periodIds);
            markDeleteRollBackFsaData(rptMappings, orgIds, periodIds);
        }
    }

    /**
     * 处理数据同步任务
     *
     * @param mappingIds 映射表主键ID集合
     * @param orgIds     核算组织ID集合
     * @param periodIds  会计期间集合
     * @return 写入的FSA联系数据
     */
    private List<DynamicObject> synDatastart(List<Long> mappingIds, List<Long> orgIds, List<Long> periodIds) {
        // rptMappings is stored on the instance before anything else so that rollBack and the
        // asynchronous delete can reach it.
        this.rptMappings = queryFSARptMappings(mappingIds);
        markDeleteFsaData(rptMappings, orgIds, periodIds);
        // Set only after markDeleteFsaData returns, so a failure during marking makes rollBack do
        // nothing.
        this.breakPoint = 1;
        // orgViewId 0 and an amount precision of 6 are fixed inputs passed to
        // FSAGLReportDataProvider for every mapping.
        Long orgViewId = 0L;
        int amtPrecision = 6;
        List<DynamicObject> results = new ArrayList<>(1);

        for (int i = 0; i < rptMappings.size(); i++) {
            DynamicObject dynamicObject = rptMappings.get(i);
            // 标准报表
            String reportTypeCode = FSAStandardReportTypeEnum.getGLReportTypeCode(dynamicObject.getString("mappingrpttype"));
            // 获取账簿
            Long acctBookTypeId = dynamicObject.getLong("acctbooktype_id");
            // 获取科目表
            Long acctTableId = dynamicObject.getLong("accounttable.id");
            // 获取期间类型
            Long periodTypeId = dynamicObject.getLong("acctperiodtype.id");

            // All orgIds and periodIds are queried at once; the result is keyed by period id, then
            // by report item code, with an array of amounts per code.
            Map<Long, Map<String, BigDecimal[]>> reportItemValues = FSAGLReportDataProvider.getReportItemValues(reportTypeCode, orgIds, orgViewId, acctBookTypeId, acctTableId, periodTypeId, periodIds, amtPrecision);
            List<FSARptDataSynComputeResult> fsaComputeResults = operaExtData(dynamicObject, reportItemValues, acctBookTypeId);
            // When isNeedReturnList is false, saveInRpts returns an empty list, so results stays
            // empty.
            results.addAll(saveInRpts(fsaComputeResults));
        }
        return results;
    }

    /**
     * 对数据进行分类，并写入对应的FSA报告源数据
     *
     * @param fsaRptDataSynComputeResults 计算结果集合
     * @return 返回写好的FSA报告源数据
     */
    private List<DynamicObject> saveInRpts(List<FSARptDataSynComputeResult> fsaRptDataSynComputeResults) {
        Map<FSAStandardReportTypeEnum, List<FSARptDataSynComputeResult>> collect = new HashMap<>();
        List<DynamicObject> resultList = new ArrayList<>();
        for (int i = 0; i < fsaRptDataSynComputeResults.size(); i++) {
            FSARptDataSynComputeResult fsaRptDataSynComputeResult = fsaRptDataSynComputeResults.get(i);
            FSAStandardReportTypeEnum entity = fsaRptDataSynComputeResult.getEntity();
            // The singleton list is copied into an ArrayList because the merge function appends to
            // the stored list, and a singleton list would reject the add; within each report type
            // the input order is kept.
            List<FSARptDataSynComputeResult> list = Collections.singletonList(fsaRptDataSynComputeResult);
            collect.merge(entity, new ArrayList<>(list), (vold, vnew) -> {
                vold.add(fsaRptDataSynComputeResult);
                return vold;
            });
        }
        for (Map.Entry<FSAStandardReportTypeEnum, List<FSARptDataSynComputeResult>> reportType : collect.entrySet()) {
            // Each report type is saved on its own; with isNeedReturnList false, saveInRpt returns
            // null, and the continue keeps addAll from receiving it.
            List<DynamicObject> hasIdList = saveInRpt(reportType.getKey(), reportType.getValue());
            if (!isNeedReturnList) {
                continue;
            }
            resultList.addAll(hasIdList);
        }
        return resultList;
    }

    /**
     * 写入FSA对应的联系数据
     *
     * @param reportType  FSA报告类型枚举
     * @param fsaRptDatas  FSA报告Model集合
     * @return FSA 报告（内部转换为DynamicObject保存）
     */
    private List<DynamicObject> saveInRpt(FSAStandardReportTypeEnum reportType, List<FSARptDataSynComputeResult> fsaRptDatas) {
        // The entity type is derived from the report type, so every object saved in one call
        // belongs to one entity.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(reportType.getEntity());
        int size = fsaRptDatas.size();
        List<DynamicObject> returnList = new ArrayList<>(size);

        // FSAListUtil.batchOperaByGroup converts each result with createDynamicObject and saves
        // the groups through BusinessDataWriter.save, given FSACommonConstant.BATCH_SAVE_SIZE as
        // the batch size and the isNeedReturnList flag.
        List<Object[]> returnSaveList = FSAListUtil.batchOperaByGroup(fsaRptDatas, FSACommonConstant.BATCH_SAVE_SIZE, new FSAListUtil.IGroupBatchOpera<FSARptDataSynComputeResult, DynamicObject, Object[]>() {
            @Override
            public DynamicObject elementChange(FSARptDataSynComputeResult result) {
                return createDynamicObject(result, dataEntityType);
            }
            
            @Override
            public Object[] groupOpera(List<DynamicObject> list) {
                return BusinessDataWriter.save(dataEntityType, list.toArray());
            }
        }, isNeedReturnList);
        // Flattens the saved objects of every batch into one list; the cast relies on
        // BusinessDataWriter.save returning DynamicObject elements.
        for (Object[] objects : returnSaveList) {
            for (Object o : objects) {
                returnList.add((DynamicObject)o);
            }
        }
        // With isNeedReturnList false the caller gets null, not an empty list.
        if (!isNeedReturnList) {
            return null;
        }
        return returnList;
    }

    /**
     * 根据映射后的标准报表项值存储到针对的动态对象中
     * 
     * @param fsResult  映射计算结果
     * @param dataEntityType  报告实体类型
     * @return 返回动态对象
     */
    private DynamicObject createDynamicObject(FSARptDataSynComputeResult fsResult, MainEntityType dataEntityType) {
        FSABaseRptModel rptModel = null;
        Long orgId = fsResult.getOrgId();
        Long periodId = fsResult.getPeriodId();
        Long srcItemId = fsResult.getSrcItemId();
        Long acctBookTypeId = fsResult.getAcctBookTypeId();
        FSARptDataMappingSrcTypeEnum mappingSrcType = fsResult.getMappingSrcType();
        BigDecimal[] bigDecimals = fsResult.getBigDecimals();
        BigDecimal beginOrCurValue = null;
        BigDecimal endOrYearValue = null;
        int DEFAULTLENGTH = 2;
        // Only the first two amounts are used, index 0 as beginOrCurValue and index 1 as
        // endOrYearValue; an array shorter than two throws ArrayIndexOutOfBoundsException, and any
        // further elements are ignored.
        for (int i = 0; i < DEFAULTLENGTH; i++) {
            if (i == 0) {
                beginOrCurValue = bigDecimals[i];
            } else {
                endOrYearValue = bigDecimals[i];
            }
        }
        // The report entity chooses the model class, and all three take the same arguments; any
        // other entity value fails the task with KDBizException.
        switch (fsResult.getEntity()) {
            case Balance_Sheet:
                rptModel = new FSARptBalanceModel(orgId, periodId, srcItemId, mappingSrcType,
                        beginOrCurValue, endOrYearValue, acctBookTypeId);
                break;
            case Cash_Flow:
                rptModel = new FSARptCashFlowModel(orgId, periodId, srcItemId, mappingSrcType,
                        beginOrCurValue, endOrYearValue, acctBookTypeId);
                break;
            case Income_Statement:
                rptModel = new FSARptIncomeModel(orgId, periodId, srcItemId, mappingSrcType,
                        beginOrCurValue, endOrYearValue, acctBookTypeId);
                break;
            default:
                throw new KDBizException(new ErrorCode("", "There is no corresponding enumeration type"));
        }
        // The model writes its values into a new, empty object of the given entity type.
        return rptModel.writeValueIntoDynamicObject(new DynamicObject(dataEntityType));
    }

    /**
     * 查询申报表映射分录数据
     *
     * @param ids 映射表主键ID集合
     * @return 返回查询到的映射分录数据
     */
    private DynamicObjectCollection queryFSARptMappings(List<Long> ids) {
        String entity = "fsa_rptmappings";
        QFilter qFilter = new QFilter("id", QCP.in, ids);
        // Any field read later from a mapping or its fsa_rptmappingent rows must be covered by
        // this select list.
        String select = "id," +
                "number," + "acctorg," + "acctbooktype," + "srcstdrpt," + "mappingsrctype" +
                ",status," + "mappingrpttype" +
                ",acctperiodtype.id" +
                ",accounttable.id" +
                ",fsa_rptmappingent" +
                ",fsa_rptmappingent.srcrptitem" +
                ",fsa_rptmappingent.calcformular";
        // The loaded array is copied into a collection of the mapping entity type so the rest of
        // the class can index it; an id with no record simply yields fewer mappings.
        DynamicObjectCollection mappings = new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(entity), null);
        mappings.addAll(Arrays.asList(BusinessDataServiceHelper.load(entity, select, new QFilter[]{qFilter})));
        return mappings;
    }

    /**
     * 标记删除FSA源数据
     *
     * @param doc       映射表数据
     * @param orgIds    核算组织
     * @param periodIds 会计期间集合
     */
    private void markDeleteFsaData(DynamicObjectCollection doc, List<Long> orgIds, List<Long> periodIds) {
        // Marking covers the report types of all loaded mappings for the task's orgs and periods,
        // tagged with this instance's token.
        operaOrRollBackFsaData(doc, orgIds, periodIds, (x, y) -> x.markDeleteReportFacts(y, token));
    }

    private void deleteFsaData(DynamicObjectCollection doc, long token) {
        // The delete call takes only the entity type from the param plus the token, so the null
        // orgs and periods do not narrow it.
        operaOrRollBackFsaData(doc, null, null, (x, y) -> x.deleteReportFacts(y.getEntityType(), token));
    }

    /**
     * 回滚标记删除数据
     *
     * @param doc       映射表数据
     * @param orgIds    核算组织
     * @param periodIds 会计期间
     */
    private void markDeleteRollBackFsaData(DynamicObjectCollection doc, List<Long> orgIds, List<Long> periodIds) {
        operaOrRollBackFsaData(doc, orgIds, periodIds, (x, y) -> x.markDeleteRollbackReportFacts(y, token));
    }

    private void saveRollBackFsaData(DynamicObjectCollection doc, List<Long> orgIds, List<Long> periodIds) {
        // Unlike the other three operations, this one passes no token.
        operaOrRollBackFsaData(doc, orgIds, periodIds, (x, y) -> x.saveRollBackReportFacts(y));
    }

    /**
     * 操作FSA源表数据
     *
     * @param doc          映射表数据
     * @param orgIds       核算组织
     * @param periodIds    会计期间
     * @param biFunction   调用FSA Helper的方法更新数据
     */
    private void operaOrRollBackFsaData(DynamicObjectCollection doc, List<Long> orgIds, List<Long> periodIds,
                                        BiFunction<FSABusinessServiceHelper, FSARptFactOperationParam, Integer> biFunction) {
        // Collects the distinct srcstdrpt report types of all mappings; a mapping without
        // srcstdrpt adds null to the set.
        Set<String> mappingRptTypeSet = getParamByMapping(doc, mapping -> getStdrptsByMapping(mapping));
        for (String rptType : mappingRptTypeSet) {
            String entity = FSAStandardReportTypeEnum.getEntity(rptType);
            // Report types that map to no entity are skipped.
            if (StringUtils.isNotEmpty(entity)) {
                // The book types of this type's mappings alone; a mapping of another type gives null.
                Set<Long> acctBookTypeIds = getParamByMapping(doc, mapping -> StringUtils.equals(rptType,
                        getStdrptsByMapping(mapping)) ? mapping.getLong("acctbooktype.id") : null);
                // A HashSet holds at most one null, so a single remove clears the placeholder left
                // by other types' mappings.
                acctBookTypeIds.remove(null);
                FSABusinessServiceHelper fsaBusinessServiceHelper = new FSABusinessServiceHelper();
                // One operation runs per report type, covering all orgIds and periodIds together
                // with only that type's book types.
                FSARptFactOperationParam param = new FSARptFactOperationParam(FSAStandardReportTypeEnum.getEnum(rptType), entity, orgIds, periodIds,
                        null,
                        acctBookTypeIds);
                // The count is only logged at debug level; an exception from the operation
                // propagates to the caller.
                Integer count = biFunction.apply(fsaBusinessServiceHelper, param);
                logger.debug("opera count=" + count);
            }
        }
    }

    /**
     * 获取映射表源报表类型
     *
     * @param mapping 映射表数据
     * @return 源报表类型
     */
    private String getStdrptsByMapping(DynamicObject mapping) {
        // Returns null when the mapping has no srcstdrpt reference; otherwise the rpttype of the
        // referenced standard report.
        Object srcstdrpt = mapping.get("srcstdrpt");
        String rpttype = null;
        if (srcstdrpt != null) {
            DynamicObject dynamicObject = (DynamicObject) srcstdrpt;
            rpttype = dynamicObject.getString("rpttype");
        }
        return rpttype;
    }

    /**
     * 根据映射表获取指定参数
     *
     * @param mappings 映射表的分录数据
     * @param function 提取数据的方法
     * @param <R>      参数集合中数据类型
     * @return 参数集合
     */
    private <R> Set<R> getParamByMapping(DynamicObjectCollection mappings,
                                         Function<DynamicObject, R> function) {
        // Results go into a set, so duplicates collapse: three mappings spread over two report
        // types give two entries.
        Set<R> returnSet = new HashSet<>(mappings.size());
        for (int i = 0; i < mappings.size(); i++) {
            returnSet.add(function.apply(mappings.get(i)));
        }
        return returnSet;
    }

    /**
     * 处理扩展数据
     *
     * @param mapping        一条映射表数据
     * @param map            期间ID -> 报表项编码 -> 金额
     * @param acctBookTypeId 账簿类型ID
     * @return 映射后的取了期初期末的扩展数据
     */
    private List<FSARptDataSynComputeResult> operaExtData(DynamicObject mapping,
                                                          Map<Long, Map<String, BigDecimal[]>> map,
                                                          Long acctBookTypeId) {
        // Org, mapping source type and report type are taken from the mapping header and apply to
        // every result it produces.
        Long orgId = mapping.getLong("acctorg_id");
        FSARptDataMappingSrcTypeEnum mappingSrcType = FSARptDataMappingSrcTypeEnum.getEnum(mapping.getString("mappingsrctype"));
        String rpttype = getStdrptsByMapping(mapping);
        DynamicObjectCollection mappingEntries = mapping.getDynamicObjectCollection("fsa_rptmappingent");
        List<FSARptDataSynComputeResult> returnList = new ArrayList<>();
        for (Map.Entry<Long, Map<String, BigDecimal[]>> entry : map.entrySet()) {
            // 期间id
            Long periodId = entry.getKey();
            // 报表项编码 -> 金额
            Map<String, BigDecimal[]> codeValues = entry.getValue();
            // A new calculator is built for each period over that period's code-to-amount map, so
            // one period's formulas never see another period's amounts.
            FSACalculateUtils<BigDecimal> fsaCalculateUtils = new FSACalculateUtils<>(codeValues, 2);
            // 标准报表项number -> 标准报表项id
            Map<String, Long> rptnumberIdMap = new HashMap<>((int) (mappingEntries.size() / 0.75f) + 1);
            // 标准报表项number -> 映射公式
            Map<String, String> calculaters = new HashMap<>((int) (mappingEntries.size() / 0.75f) + 1);

            // The entry rows do not depend on the period, so both maps are rebuilt with the same
            // content for every period.
            for (int index = 0; index < mappingEntries.size(); index++) {
                DynamicObject mappingEntry = mappingEntries.get(index);
                // Every entry needs srcrptitem; a missing one makes the next getLong throw
                // NullPointerException.
                DynamicObject srcrptitem = mappingEntry.getDynamicObject("srcrptitem");
                // 标准报表项ID
                Long srcRptItemId = srcrptitem.getLong("id");
                // 标准报表项number
                String srcRptItemNumber = srcrptitem.getString("number");
                // Item numbers are the keys, so a number repeated across entries keeps the last
                // row's id.
                rptnumberIdMap.put(srcRptItemNumber, srcRptItemId);
                // 映射公式
                String calcformular = mappingEntry.getString("calcformular");
                // Entries with an empty formula are not passed to the calculator.
                if (!StringUtils.isEmpty(calcformular)) {
                    calculaters.put(srcRptItemNumber, calcformular);
                }
            }
            // Each result pairs an item number with its computed amounts; the id is then looked up
            // by that number and is null if the number matches no entry.
            List<IDataMapEntry<String, List<BigDecimal>>> calculateResult = fsaCalculateUtils.calculate(calculaters);
            for (IDataMapEntry<String, List<BigDecimal>> tuple2 : calculateResult) {
                List<BigDecimal> value = tuple2.getValue();
                // Code
                String number = tuple2.getKey();
                BigDecimal[] bigDecimals = value.toArray(new BigDecimal[value.size()]);
                if (bigDecimals != null) {
                    // Each result carries its mapping's org, source type and book type, and the
                    // period id of this loop pass.
                    FSARptDataSynComputeResult fsaRptComputeResult = new FSARptDataSynComputeResult(rpttype, orgId, periodId,
                            rptnumberIdMap.get(number), bigDecimals, mappingSrcType, acctBookTypeId);
                    returnList.add(fsaRptComputeResult);
                }
            }
        }
        return returnList;
    }
}
