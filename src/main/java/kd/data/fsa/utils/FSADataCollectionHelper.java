/*
 * Reads the data collection entity fsa_data_collection and interprets its fields. Source
 * parameters stored as JSON in paramsrc_tag are parsed into a map, either from a loaded object or
 * after querying that one field by id. The datacolsrcfilter entries become a map from dimension
 * number to default member. preJudgeDataCollection combines these reads to check that the
 * referenced parameter system and organization view still exist for collections sourced from BCM
 * parameters, returning a tip or null.
 */
package kd.data.fsa.utils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.data.disf.utils.IDataValueUtil;

/**
 * @Description 数据采集(fsa_data_collection)相关工具类
 */
public class FSADataCollectionHelper {
    /**
     * 获取数据集合的数据源参数
     * @param dataCollectionId 数据集合id
     * @return 数据源参数
     */
    public static Map<String, Object> getSrcParamFromCol(Long dataCollectionId) {
        QFilter filter = new QFilter("id", "=", dataCollectionId);
        // Only paramsrc_tag is selected, which is the only field the object overload reads.
        DynamicObject dataCol = QueryServiceHelper.queryOne("fsa_data_collection", "paramsrc_tag", filter.toArray());
        return getSrcParamFromCol(dataCol);
    }
    /**
     * 获取数据集合的数据源参数
     * @param dataCollection 数据集合
     * @return 数据源参数
     */
    public static Map<String, Object> getSrcParamFromCol(DynamicObject dataCollection) {
        String srcParamJson = dataCollection.getString("paramsrc_tag");
        return getSrcParamMapFromJson(srcParamJson);
    }

    /**
     * 解析数据集合参数类参数
     * @param srcParamJson 参数json
     * @return 参数Map，json为空时返回null
     */
    public static Map<String, Object> getSrcParamMapFromJson(String srcParamJson){
        if (srcParamJson == null || srcParamJson.isEmpty()) {
            return null;
        }
        // The anonymous TypeReference subclass keeps the generic Map<String, Object> type so that
        // fastjson builds a map of that shape.
        return JSONObject.parseObject(srcParamJson, new TypeReference<Map<String, Object>>() {});
    }

    /**
     * 获取当前数据集合刚性条件维度成员对应关系
     * @param dataCollection 数据集合
     * @return <srcdimnumber,srcdimdefault>
     */
    public static Map<String, String> getRigidConditionDimMemMap(final DynamicObject dataCollection) {
        DynamicObjectCollection dataColSrcFilterCollection = dataCollection.getDynamicObjectCollection("datacolsrcfilter");
        Map<String, String> rigidConditionDimMemMap = new HashMap<>(10);
        for (DynamicObject dynObj : dataColSrcFilterCollection) {
            // Keys are lowercased, so lookups must use lowercase numbers; two rows whose numbers
            // differ only in case collapse into one entry, with the later row winning.
            rigidConditionDimMemMap.put(dynObj.getString("srcdimnumber").toLowerCase(), dynObj.getString("srcdimdefault"));
        }
        return rigidConditionDimMemMap;
    }

    /**
     * 采集方案前置判断，判断参数体系是否存在，判断组织视图是否存在
     * @param dataCollectionPkId 数据集合主键
     * @return 提示信息，无问题时返回null
     */
    public static String preJudgeDataCollection(Long dataCollectionPkId) {
        StringBuilder tips = new StringBuilder();
        // The full object is loaded because both datasrctype and paramsrc_tag are read from it.
        DynamicObject datacollectionDynObj = BusinessDataReader.loadSingle(dataCollectionPkId, EntityMetadataCache.getDataEntityType("fsa_data_collection"));
        Object dataSrcType = datacollectionDynObj.get("datasrctype");
        if(!"bcmParamSource".equals(dataSrcType)){ //只有BCM参数源方式需要判断
            return null;
        }
        Map<String, Object> srcParam = getSrcParamFromCol(datacollectionDynObj);
        if(srcParam != null){
            Long moduleId = IDataValueUtil.getLong(srcParam.get("moduleId"));
            Long orgView = IDataValueUtil.getLong(srcParam.get("OrgView"));
            // A missing moduleId counts as a missing parameter system, whereas a missing OrgView
            // is accepted and skips the view check.
            boolean moduleExist = moduleId != null
                    && FSABcmDataProvider.exitMoudleId(moduleId); //参数体系校验
            boolean orgViewExist = orgView == null || FSABcmDataProvider.exitCslSchemeInfo(orgView); //组织视图校验
            // Only one tip is added: when the parameter system is missing, the organization view
            // result is not reported.
            if(!moduleExist){
                //数据集合来源参数合并体系不存在，请检查是否已被删除
                tips.append(ResManager.loadKDString("数据集合来源参数合并体系不存在，请检查是否已被删除。", "FSADataCollectionHelper_0", "data-fsa-core"));
            }
            else if(!orgViewExist){
                //数据集合来源参数组织视图不存在，请检查是否已被删除
                tips.append(ResManager.loadKDString("数据集合来源参数组织视图不存在，请检查是否已被删除。", "FSADataCollectionHelper_1", "data-fsa-core"));
            }
        }else {
            //数据集合来源参数不存在，请检查是否已被删除
            tips.append(ResManager.loadKDString("数据集合来源参数不存在，请检查是否已被删除。", "FSADataCollectionHelper_2", "data-fsa-core"));
        }

        // An empty builder means every check passed, which is signalled by null rather than by an
        // empty string.
        return tips.length() > 0 ? tips.toString() : null;
    }
}
