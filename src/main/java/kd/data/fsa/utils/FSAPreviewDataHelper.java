/*
 * Prepares lookup data for previewing a data column. From the column's dataentryentity rows it
 * collects data-dimension numbers, lowercased, together with their source member numbers, and
 * skips rows created as custom fields. It also builds, for each dimension, a map from member
 * number to member name out of cached OLAP lookup info. Both column methods apply the same row
 * filter, so for one column their key sets are equal.
 */
package kd.data.fsa.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.data.disf.enums.DimensionTypeEnum;
import kd.data.fsa.cacheservice.FSADataCacheMgr;
import kd.data.fsa.common.enums.FSAFieldTypeEnum;
import kd.data.fsa.olap.OlapDimensionLookupMetaInfo;

/**
 * 数据预览
 */
public class FSAPreviewDataHelper {

    /**
     * 获取数据列的维度编码集,目前仅取数据维度
     *
     * @param dataCollectionObj 数据列
     * @return 维度编码集
     */
    public static Set<String> getDimensionSetFromDataCol(DynamicObject dataCollectionObj) {
        Set<String> dimensionNumberSet = new HashSet<>(16);
        DynamicObjectCollection dataEntityCol = dataCollectionObj.getDynamicObjectCollection("dataentryentity");
        if (dataEntityCol != null && !dataEntityCol.isEmpty()) {
            for (DynamicObject dyObj : dataEntityCol) {
                // A row counts only if its dimtype equals the data-dimension code and its
                // fieldcreatetype is not the custom-field code; rows of any other dimension type
                // are ignored.
                if (DimensionTypeEnum.DATA_DIM.getCodeString().equals(dyObj.get("dimtype"))
                    && !FSAFieldTypeEnum.CUSTOM_FIELD.getCodeString().equals(dyObj.getString("fieldcreatetype"))) {
                    // Lowercasing merges numbers that differ only in case, so DimA and dima become
                    // one entry; a matching row with a null dimnumber throws NullPointerException
                    // here.
                    dimensionNumberSet.add(dyObj.getString("dimnumber").toLowerCase());
                }
            }
        }
        return dimensionNumberSet;
    }
    
    /**
     * 获取当前数据列所使用的维度及其对应的维度来源成员
     *
     * @param dataCollectionObj 数据列
     * @return 维度及其对应维度来源成员编码
     */
    public static Map<String, String> getDimensionSourceNumberMap(DynamicObject dataCollectionObj) {
        Map<String, String> dimensionSourceNumberMap = new HashMap<>(16);
        DynamicObjectCollection dataEntityCol = dataCollectionObj.getDynamicObjectCollection("dataentryentity");
        if (dataEntityCol != null && !dataEntityCol.isEmpty()) {
            for (DynamicObject dyObj : dataEntityCol) {
                if (DimensionTypeEnum.DATA_DIM.getCodeString().equals(dyObj.get("dimtype")) 
                    && !FSAFieldTypeEnum.CUSTOM_FIELD.getCodeString().equals(dyObj.getString("fieldcreatetype"))) {
                    // Keys are lowercased as in getDimensionSetFromDataCol, but srcnumber is kept
                    // as stored; when two rows share a dimension number apart from case, the later
                    // row's srcnumber overwrites the earlier one.
                    String dimensionNumber = dyObj.getString("dimnumber").toLowerCase();
                    String sourceDimensionNumber = dyObj.getString("srcnumber");
                    dimensionSourceNumberMap.put(dimensionNumber, sourceDimensionNumber);
                }
            }
        }
        return dimensionSourceNumberMap;
    }

    /**
     * 获取各维度成员编码与名称的映射
     * 
     * @param viewAndModuleMap      视图及模型参数
     * @param dimensionArray        查询数据涉及到的维度
     * @return 维度 -> 成员编码 -> 成员名称
     */
    public static Map<String, Map<String, String>> numberMappingNameMap(Map<String, Object> viewAndModuleMap, String[] dimensionArray) {
        // The outer keys are the entries of dimensionArray exactly as given, not lowercased.
        Map<String, Map<String, String>> resultMap = new HashMap<>(dimensionArray.length);
        // Lookup info comes from FSADataCacheMgr for this view/model map and dimension list; if it
        // is null, or its lookup maps are null, the empty resultMap is returned.
        OlapDimensionLookupMetaInfo odmInfo = FSADataCacheMgr.instance.getOlapDimensionLookupMetaInfo(viewAndModuleMap, dimensionArray);
        if(null != odmInfo) {
                Map<String, OlapDimensionLookupMetaInfo.BaseDimMemLookupValueItem>[] dimMemberLookupMaps = odmInfo.getDimMemberLookupMaps();
                if (null != dimMemberLookupMaps) {
                    // Lookup maps are paired with dimensions by array position, so they are used
                    // only when both arrays have the same length; on a mismatch nothing is filled
                    // in and an empty map is returned.
                    if (dimMemberLookupMaps.length == dimensionArray.length) {
                        for (int i = 0; i < dimMemberLookupMaps.length; i++) {
                            String currentDimension = dimensionArray[i];
                            // Every dimension gets an inner map, even when its lookup map is null
                            // or empty, so callers find an empty map rather than a missing key; a
                            // dimension named twice shares one inner map.
                            Map<String, String> membersNumberAndNameMap = resultMap.computeIfAbsent(currentDimension, k -> {
                                return new HashMap<>(16);
                            });
                            Map<String, OlapDimensionLookupMetaInfo.BaseDimMemLookupValueItem> dimMemberLookupMap = dimMemberLookupMaps[i];
                            if (null != dimMemberLookupMap && !dimMemberLookupMap.isEmpty()) {
                                for (Map.Entry<String, OlapDimensionLookupMetaInfo.BaseDimMemLookupValueItem> en : dimMemberLookupMap.entrySet()) {
                                    Object[][] valueArray = en.getValue().getValueArray();
                                    // The member name is the first cell of the first row of the
                                    // item's value array, turned into a string; an empty array or
                                    // a null first cell throws here.
                                    membersNumberAndNameMap.put(en.getKey(), valueArray[0][0].toString());
                                }
                            }
                        }
                    }
                }
        }
        return resultMap;
    }
    
    
}
