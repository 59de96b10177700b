/*
 * Static helpers here call the BCM microservice BCMToFSAMsService (app "fi", cloud "bcm") through
 * the inherited invokeBizService, turn the JSON strings it returns into OLAP metadata, template
 * and connection objects, and wrap failures in KDBizException after logging the call's arguments.
 * Map results are rebuilt in a LinkedHashMap so the service's entry order survives
 * deserialization, and list results are converted element by element. loadDimMemberFromTemplate
 * fetches a template and passes its positions to the nested union-find model. That model
 * repeatedly merges pairs of positions that differ in at most one dimension, joining their
 * arearange names and member lists, and the merged positions are then sorted by size. Inside the
 * model, a map from set roots to merged positions and a map of differing dimension names keyed by
 * joined arearanges are shared between the merge check and the merge.
 */
package kd.data.fsa.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.JSONUtils;
import kd.data.disf.utils.IDataMServiceUtil;
import kd.data.disf.utils.Tuple;
import kd.data.fsa.model.UnionFindSetModel;
import kd.data.fsa.olap.OlapConnectionInformation;
import kd.data.fsa.olap.OlapCslSchemeInfo;
import kd.data.fsa.olap.OlapDimensionLookupMetaInfo;
import kd.data.fsa.olap.OlapServerDimMemberMetaInfo;
import kd.data.fsa.olap.OlapServerDimemsionMetaInfo;
import kd.data.fsa.olap.Template;
import kd.data.fsa.olap.TemplateCatalog;
import kd.data.fsa.olap.TmplDimPosition;

import org.apache.commons.lang3.StringUtils;

/**
 * 用于调用bcm的BCMToFSAMsService服务，提供bcm服务的服务调用、反序列化、异常封装等工作
 */
public class FSABcmDataProvider extends IDataMServiceUtil {
    private final static Log logger = LogFactory.getLog(FSABcmDataProvider.class);

    /**
     * Every service call goes through here; only the method name and arguments vary. Callers that
     * pass null as the class get their result type from the generic return, inferred from the
     * assignment target.
     */
    public static <T> T invokeBCMBizServiceEx(Class<T> jsonObjectClassType, String methodName, Object... params) {
        return invokeBizService(jsonObjectClassType,"fi", "bcm", "BCMToFSAMsService",methodName, params);
    }

    /**
     *  调用BCMBizService根据ModuleId查询模型下所有维度信息
     * @param moduleId 模型Id
     * @return 维度信息
     * 可能抛出KDBizException
     */
    public static Map<String, OlapServerDimemsionMetaInfo> loadModuleAllDimensionMetas(Long moduleId) {
        // The service result is taken as a map of dimension key to JSON string and converted entry
        // by entry. Any exception, including a deserialization KDBizException, is logged with
        // moduleId and rethrown as a new KDBizException that uses the cause's message.
        try {
            return deserializeOlapServerDimemsionMetaInfoMap(invokeBCMBizServiceEx(null, "loadModuleAllDimensionMetas", moduleId), OlapServerDimemsionMetaInfo.class);
        } catch (Exception e) {
            logger.error(String.format("[bcm] Call loadModuleAllDimensionMetas error,param: moduleId=%s", moduleId));
            throw new KDBizException(e, new ErrorCode("", e.getMessage()));
        }
    }


    /**
     * 调用BcmBizService根据moudleId查询默认体系信息
     */
    public static OlapCslSchemeInfo loadDefaultCslSchemeInfo(long moduleId) {
        // Only the first JSON string is used. A null or empty list yields null rather than an
        // exception.
        List<String> list = invokeBCMBizServiceEx(null, "loadDefaultCslscheme", moduleId);
        if (list != null && list.size() > 0) {
            String json = list.get(0);
            return deserialize(json, OlapCslSchemeInfo.class);
        }
        return null;
    }

    /**
     * 判断模型是否存在
     */
    public static boolean exitMoudleId(long moduleId) {
        // Existence means at least one row comes back for a QFilter of id equal to moduleId.
        List<String> list = invokeBCMBizServiceEx(null, "loadModules", new QFilter("id", "=", moduleId));
        return !list.isEmpty();
    }

    /**
     * 判断体系是否存在
     */
    public static boolean exitCslSchemeInfo(long cslSchemeId) {
        // Same check as exitMoudleId, against the consolidation scheme query.
        List<String> list = invokeBCMBizServiceEx(null, "loadCslscheme", new QFilter("id", "=", cslSchemeId));
        return !list.isEmpty();
    }

    /**
     * 反序列化工具，用于将bcm服务提供方返回的json数据转化为业务实体
     */
    private static <T> T deserialize(String jsonStr, Class<T> tClass) {
        try {
            // An IOException is rethrown with the raw JSON appended to the message so the
            // offending payload shows up in the error.
            return JSONUtils.cast(jsonStr, tClass,true);
        } catch (IOException e) {
            throw new KDBizException(e, new ErrorCode("", "反序列化异常：" + e.getMessage() + ": jsonStr=" + jsonStr));
        }
    }


    private static <T> List<T> deserializeToList(List<String> jsonList, Class<T> tClass) {
        try {
            // Uses SerializationUtils rather than JSONUtils. A failure on any element aborts the
            // whole list, and the message includes every input string.
            return jsonList.stream().map(p -> SerializationUtils.fromJsonString(p, tClass)).collect(Collectors.toList());
        } catch (Exception e) {
            throw new KDBizException(e, new ErrorCode("", "反序列化异常：" + e.getMessage() + ": jsonStr=" + jsonList));
        }
    }

    /**
     * 反序列化工具，用于将bcm服务提供方返回的Map<String,?>中的json数据转化为业务实体
     */
    private static <T> Map<String, T> deserializeOlapServerDimemsionMetaInfoMap(Map<String, String> jsonStrMap, Class<T> classz) {
       // Identity handler: each deserialized value is stored unchanged.
       return deserializeOlapServerDimemsionMetaInfoMap(jsonStrMap, classz, t->t);
    }

    private static <T,K,R> Map<K,R> deserializeOlapServerDimemsionMetaInfoMap(Map<K, String> jsonStrMap, Class<T> classz, Function<T,R> dataHandler) {
        // Null and empty inputs both give a new empty map, so callers never receive null from this
        // path.
        if (jsonStrMap == null || jsonStrMap.isEmpty()) {
            return new HashMap<>(0);
        } else {
            // LinkedHashMap keeps the service's key order. That matters to callers such as
            // loadDimensionMembersTopOne, which return the first matching entry.
            Map<K, R> result =  new LinkedHashMap<>(jsonStrMap.size());
            for (Map.Entry<K, String> en : jsonStrMap.entrySet()) {
                T deserialize = deserialize(en.getValue(), classz);
                result.put(en.getKey(), dataHandler.apply(deserialize));
            }
            return result;
        }
    }


    /**
     * 调用BCMBizService接口，根据层级和特殊维度获取多个维度的维度信息
     * @param moduleId 模型Id
     * @param hierarchyNumbers 层级维度编码
     * @param commonNumbers 共有维度
     * @param organizationViewId 组织视图Id
     * @param dimNumberMapMemberIdSet 维度编码对应的成员Id集合
     * @return 维度信息
     * 可能抛出KDBizException
     */

    public static OlapDimensionLookupMetaInfo loadModuleDimensionMetas(long moduleId, String[] hierarchyNumbers, String[] commonNumbers,Long organizationViewId,Map<String,Set<Long>> dimNumberMapMemberIdSet) {
        try {
            // The result class is handed to the service call instead of deserializing locally. The
            // service receives organizationViewId before the two number arrays, which is not the
            // order of this method's parameters.
            return invokeBCMBizServiceEx(OlapDimensionLookupMetaInfo.class, "loadModuleOlapDimensionLookupMetaInfo", moduleId,organizationViewId,hierarchyNumbers, commonNumbers,dimNumberMapMemberIdSet);
        } catch (Exception e) {
            // Arrays are joined with "!" only for the log line; null arrays are logged as null.
            String hierarchyNumbersLog = hierarchyNumbers != null ? StringUtils.join(hierarchyNumbers, "!") : null;
            String commonNumberLog = commonNumbers != null ? StringUtils.join(commonNumbers, "!") : null;
            logger.error(String.format("[FSA] call loadModuleDimensionMetas error, params: moduleId=%s,hierarchyNumbers=%s,commonNumber=%s,viewId=%s", moduleId, hierarchyNumbersLog, commonNumberLog,organizationViewId));
            throw new KDBizException(e, new ErrorCode("", e.getMessage()));
        }
    }


    public static OlapServerDimemsionMetaInfo loadModuleDimensionMeta(Long moduleId, String dimNumber) {
        String jsonStr = invokeBCMBizServiceEx(null, "loadModuleDimensionMeta", moduleId, dimNumber);
        // A null or empty reply gives null. No try block here, so service and deserialization
        // errors reach the caller unwrapped.
        return kd.bos.util.StringUtils.isEmpty(jsonStr) ? null : deserialize(jsonStr, OlapServerDimemsionMetaInfo.class);
    }


    public static Map<String, OlapServerDimMemberMetaInfo> loadDimensionMembers(Long moduleId, Long viewId, String dimensionEntityName, Long dimId, String filterColumnName,
                                                                                Collection<?> filterParamList, boolean includeMode, Long loginUserId) {
        try {
            // All eight arguments go to the service in signature order. The log line records every
            // argument except loginUserId.
            return deserializeOlapServerDimemsionMetaInfoMap(invokeBCMBizServiceEx(null, "loadDimensionMembers", moduleId, viewId, dimensionEntityName, dimId, filterColumnName, filterParamList, includeMode, loginUserId), OlapServerDimMemberMetaInfo.class, t->t);
        } catch (Exception e) {
            String filterParamListLog = filterParamList != null ? StringUtils.join(filterParamList, "!") : null;
            logger.error(String.format("[FSA] call loadDimensionMembers error, params: moduleId=%s,viewId=%s,dimensionEntityName=%s,dimId=%s,filterColumnName=%s,filterParamList=%s,includeMode=%s", moduleId,viewId,dimensionEntityName,dimId,filterColumnName,filterParamListLog,includeMode));
            throw new KDBizException(e, new ErrorCode("", e.getMessage()));
        }
    }


    /**
     * 获取所有的场景维度的成员
     */
    public static Map<String, OlapServerDimMemberMetaInfo> loadScenaio(Long moduleId) {
        try {
            // Uses the same argument layout as the six-argument overload: dimension "Scenario",
            // filter column "number", values {"Scenario"}, include false. By that overload's own
            // doc, false means "not in", so the member numbered Scenario is left out of the
            // result.
            return deserializeOlapServerDimemsionMetaInfoMap(invokeBCMBizServiceEx(null, "loadDimensionMembers",
                    moduleId, null, "Scenario", "number", Collections.singleton("Scenario"),
                    false, null), OlapServerDimMemberMetaInfo.class, t -> t);
        } catch (Exception e) {
            logger.error(String.format("[FSA] call loadDimensionMembers error, params: moduleId=%s", moduleId));
            throw new KDBizException(e, new ErrorCode("", e.getMessage()));
        }
    }

    /**
     * 加载模板信息
     */
    public static List<Template> loadTemplate(long moduleId, Set<Long> templateCatalogIds, int[] filters, Object[][] params) {
        int[] allFilters;
        Object[][] allParams;
        // One extra filter, code 4 with parameter row {2, false, "Year", "Period"}, is always
        // appended last. For example, filters {1,3} with two param rows become {1,3,4} with rows
        // p0, p1 and that row. When filters is null the extra filter is the only one, and params
        // is then ignored. When filters is non-null, params must be non-null too, or params.length
        // throws a NullPointerException.
        if (filters == null) {
            allFilters = new int[]{4};
            allParams = new Object[][]{{2, false, "Year", "Period"}};
        } else {
            allFilters = new int[filters.length + 1];
            allParams = new Object[params.length + 1][];
            System.arraycopy(filters, 0, allFilters, 0, filters.length);
            System.arraycopy(params, 0, allParams, 0, params.length);
            allFilters[allFilters.length - 1] = 4;
            allParams[allParams.length - 1] = new Object[]{2, false, "Year", "Period"};
        }
        try {
            return deserializeToList(invokeBCMBizServiceEx(null, "loadTemplates", moduleId, templateCatalogIds
                    , allFilters, allParams), Template.class);
        } catch (Exception e) {
            logger.error(String.format("[FSA] call loadDimensionMembers error, params: moduleId=%s", moduleId));
            throw new KDBizException(e, new ErrorCode("", e.getMessage()));
        }
    }

    /**
     * 加载单个模板目录下的模板
     */
    public static List<Template> loadTemplate(long moduleId, Long templateCatalogId, int[] filters, Object[][] params) {
        // A null catalog id becomes a null set rather than a set containing null.
        return loadTemplate(moduleId, templateCatalogId == null ? null : Collections.singleton(templateCatalogId), filters, params);
    }

    /**
     * 加载模板目录
     */
    public static List<TemplateCatalog> loadTemplateCatalog(long moduleId, int[] filters, Object[][] params) {
        try {
            // Unlike loadTemplate, filters and params are sent unchanged, with no filter appended.
            return deserializeToList(invokeBCMBizServiceEx(null, "loadTemplatecatalogs", moduleId, filters, params), TemplateCatalog.class);
        } catch (Exception e) {
            logger.error(String.format("[FSA] call loadDimensionMembers error, params: moduleId=%s", moduleId));
            throw new KDBizException(e, new ErrorCode("", e.getMessage()));
        }
    }

    /**
     * BCM数据服务，调用BCMBizService接口，根据模型Id、视图Id、维度Id、根据维度实体名获取维度成员
     * @param moduleId 模型Id
     * @param viewId  视图id
     * @param entity 维度实体名
     * @param dimId 维度id
     * @return 对应的维度成员信息
     * 可能抛出KDBizException
     */

    public static Map<String, OlapServerDimMemberMetaInfo> loadDimensionMembers(Long moduleId,Long viewId, String entity,Long dimId) {
        try {
            // No filter and no user are passed, so the full member set comes back. A failure is
            // logged and wrapped by the eight-argument overload, then logged again here with these
            // arguments and wrapped once more.
            return loadDimensionMembers(moduleId,viewId,entity,dimId,null,null,false,null);
        } catch (Exception e) {
            logger.error(String.format("[FSA] call loadDimensionMembers error, params: moduleId=%s,viewId=%s,entity=%s,dimId=%s", moduleId,viewId,entity,dimId));
            throw new KDBizException(e, new ErrorCode("", e.getMessage()));
        }
    }


    /**
     * 根据视图、维度编码及过滤条件获取维度成员
     * @param moduleId  模型
     * @param viewId  视图
     * @param dimNumber  维度编码
     * @param filterColumnName filterParamList参数对应的属性
     * @param filterParamList  过滤值
     * @param include true in false not in
     */

    public static Map<String, OlapServerDimMemberMetaInfo> loadDimensionMembers(Long moduleId, Long viewId, String dimNumber, String filterColumnName, Collection<?> filterParamList, boolean include) {
        try {
            return deserializeOlapServerDimemsionMetaInfoMap(
                    invokeBCMBizServiceEx(null, "loadDimensionMembers", moduleId,viewId, dimNumber, filterColumnName, filterParamList, include,null),
                    OlapServerDimMemberMetaInfo.class, t->t);
        } catch (Exception e) {
            String filterParamListLog = filterParamList != null ? StringUtils.join(filterParamList, "!") : null;
            logger.error(String.format("[FSA] call loadDimensionMembers error, params: moduleId=%s,viewId=%s,dimNumber=%s,filterColumnName=%s,filterParamList=%s,include=%s", moduleId,viewId,dimNumber,filterColumnName,filterParamListLog,include));
            throw new KDBizException(e, new ErrorCode("", e.getMessage()));
        }
    }



    /**
     * BCM数据服务，调用BCMBizService接口，根据模型Id、视图Id、维度Id、根据维度实体名，根据当前用户的权限获取维度成员
     * @param moduleId 模型Id
     * @param viewId 视图Id
     * @param entity 维度实体名
     * @param dimId 维度Id
     * @return 维度Id下属的维度的各个成员
     * 可能抛出KDBizException
     */

    public static Map<String, OlapServerDimMemberMetaInfo> loadDimensionMembersByAuth(Long moduleId, Long viewId, String entity, Long dimId) {
        // Same as the four-argument loadDimensionMembers except the current user's id is sent, and
        // there is no extra logging layer.
        return loadDimensionMembers(moduleId,viewId,entity,dimId,null,null,false, RequestContext.get().getCurrUserId());
    }


    public static OlapServerDimMemberMetaInfo loadDimensionMembersTopOne(Long moduleId, Long viewId, String dimensionEntityName, Long dimId,String dimNumber) {
        // Requests only members whose "level" column is 1 or 2 (include true).
        Map<String, OlapServerDimMemberMetaInfo> olapServerDimMemberMetaInfoMap = loadDimensionMembers(moduleId,viewId,dimensionEntityName,dimId,"level", Arrays.asList(1,2),true,null);
        // Returns the first member, in service order, whose number differs from dimNumber. For
        // example, the order [X(number=dimNumber), Y, Z] returns Y. With no other member it
        // returns null; dimNumber must be non-null.
        for(Map.Entry<String, OlapServerDimMemberMetaInfo> entry:olapServerDimMemberMetaInfoMap.entrySet()){
            OlapServerDimMemberMetaInfo value = entry.getValue();
            if(!dimNumber.equals(value.getNumber())){
                return value;
            }
        }
        return null;
    }


    /**
     * BCM数据服务，调用BCMBizService接口，根据模型Id、维度Id返回当前用户可见性实体名称集合
     *
     * @param moduleId 模型Id
     * @param dimId   维度Id
     * @return 当前用户可见性实体名称
     */

    public static Map<String, String> loadCurrentUserVisiableEntities(long moduleId, Long dimId) {
        // The raw service map is returned as is, with no deserialization or error wrapping.
        return invokeBCMBizServiceEx(null, "loadCurrentUserVisiableEntities", moduleId, dimId);
    }

    /**
     * BCM数据服务：调用BCMToFSAMsService接口，用于查询维度成员对应的number和name
     *
     * @param srcEntityName 原实体名
     * @param dimensionId   原实体对应的维度ID
     * @param filterIds     过滤后的维度成员ID
     * @param sort          是否排序
     * @return KEY/VALUE结构的map集合。Key: number1->name1
     */

    @Deprecated
    public static Map<String, String> loadDimensionMemberNumberNames(
            String srcEntityName, long dimensionId, Collection<Long> filterIds, boolean sort
    ) {
        return invokeBCMBizServiceEx(null, "loadDimensionMemberNumberNames", srcEntityName, dimensionId, filterIds, sort);
    }

    /**
     * BCM数据服务：调用BCMToFSAMsService接口，用于查询维度成员对应的number和id
     *
     * @param srcEntityName 原实体名
     * @param dimensionId   原实体对应的维度ID
     * @param filterIds     过滤后的维度成员ID
     * @param sort          是否排序
     * @return KEY/VALUE结构的map集合。Key: number1->id1
     */

    @Deprecated
    public static Map<String, String> loadDimensionMemberNumberId(
            String srcEntityName, long dimensionId, Collection<Long> filterIds, boolean sort
    ) {
        return invokeBCMBizServiceEx(null, "loadDimensionMemberNumberId", srcEntityName, dimensionId, filterIds, sort);
    }

    /**
     *  获取OLAP连接信息
     */
    public static OlapConnectionInformation getOlapConnectionInformation(String cubeCatelog, Integer version) {
        // The three overloads send different second arguments (a version, null, or a server
        // address) under the same service method name. Each wraps the raw reply in an
        // OlapConnectionInformation.
        return new OlapConnectionInformation(invokeBCMBizServiceEx(null, "getOlapConnectionInformation", cubeCatelog, version));

    }
    /**
     *  获取OLAP连接信息
     */
    public static OlapConnectionInformation getOlapConnectionInformation(String cubeCatelog) {
        return new OlapConnectionInformation(invokeBCMBizServiceEx(null, "getOlapConnectionInformation", cubeCatelog, null));

    }

    /**
     *  获取OLAP连接信息
     */
    public static OlapConnectionInformation getOlapConnectionInformation(String cubeCatelog, String  olapServerAddress) {
        return new OlapConnectionInformation(invokeBCMBizServiceEx(null, "getOlapConnectionInformation", cubeCatelog, olapServerAddress));

    }
    /**
     *  获取模型编码
     */
    public static String getModelNumber(Long moduleId) {
        try {
            // The number comes back as a plain string; failures are logged with moduleId and
            // wrapped.
            return invokeBCMBizServiceEx(null, "getModelNumber",moduleId);
        } catch (Exception e) {
            logger.error(String.format("[FSA] call getModelNumber error, params: moduleId=%s",  moduleId));
            throw new KDBizException(e, new ErrorCode("", e.getMessage()));
        }

    }

    public static Template loadDimMemberFromTemplate(Long templateId) {
        // The template is typed by the service call itself. Its positions are then merged in
        // place, so the returned object is the fetched one with its position list replaced.
        Template template = invokeBCMBizServiceEx(Template.class , "loadDimMemberFromTemplate",templateId);
        // Building the model registers every position. doUnionFindOp then returns one merged
        // position per resulting set.
        TmplDimPositionUnionFindModel unionFind = new TmplDimPositionUnionFindModel(template.getTmplDimPositions());
        List<TmplDimPosition> tmplDimPositions = unionFind.doUnionFindOp();

        //调整顺序，按照行维度组合乘以列维度组合进行降序排序
        tmplDimPositions.sort((a,b)->{
            // Each position's size is the product of member counts across its column dimensions
            // times that across its row dimensions. For example, col {x:[1,2]} with row
            // {y:[3,4,5]} gives 2*3=6, which sorts before a 1*1=1 position. Every position needs
            // at least one column and one row dimension, or reduce(...).get() throws
            // NoSuchElementException.
            return b.getColDim().values().stream().map(p->p.size()).reduce((x,y)->x*y).get() * b.getRowDim().values().stream().map(p->p.size()).reduce((x,y)->x*y).get()
                    - a.getColDim().values().stream().map(p->p.size()).reduce((x,y)->x*y).get() * a.getRowDim().values().stream().map(p->p.size()).reduce((x,y)->x*y).get();
        });
        template.setTmplDimPositions(tmplDimPositions);
        return template;

    }


    /**
     * 对模板上的区域进行合并
     */
    public static class TmplDimPositionUnionFindModel extends UnionFindSetModel<TmplDimPosition> {
        /**
         * The input positions in their original order, walked pairwise by doUnionFindOp. The map
         * values are these same objects, so merging changes the caller's TmplDimPosition instances
         * directly.
         */
        List<TmplDimPosition> list;
        /**
         * 使用合并集合的根元素做key，合并完成后的TmplDimPosition作为value
         */
        LinkedHashMap<Element<TmplDimPosition>, TmplDimPosition> unionedTmpldimPosition;

        /**
         * 存放可以合并的区域左右两边元素合并后区域坐标名(arearange) - 区域中存在差异的那一维维度名（dimName）
         * 其中：
         *      arearange 的规则是 参与合并的左右区域arearange，通过 _ 拼接而成
         *      dimName 存放的是原区域中的成员存在差异那一维的维度名，因为按照已有的判断方法，两个区域最多有一维维度的成员存在差异，因此只存放一个维度名就可以
         */
        Map<String,String> diffDimName= new HashMap<>(2);

        public TmplDimPositionUnionFindModel(List<TmplDimPosition> list) {
            super(list);
            // After super(list), each position is stored under its element's root in list order,
            // so the surviving map values keep the input order.
            unionedTmpldimPosition = new LinkedHashMap<>(list.size());
            for (TmplDimPosition tmplDimPosition: list) {
                Element<TmplDimPosition> tmplDimPositionElement = elementMap.get(tmplDimPosition);
                unionedTmpldimPosition.put(findFather(tmplDimPositionElement), tmplDimPosition);
            }
            this.list = list;
        }

        public List<TmplDimPosition> doUnionFindOp() {
            // Tries every ordered pair in both directions and skips pairs that are equal by
            // equals. A merge made early can enable later ones, because union and the check both
            // resolve positions through their current roots.
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < list.size(); j++) {
                    TmplDimPosition arearangeA= list.get(i);
                    TmplDimPosition arearangeB = list.get(j);
                    if (!arearangeA.equals(arearangeB)) {
                        union(arearangeA, arearangeB);
                    }
                }
            }
            // Only roots that survived merging remain as keys, so this list has one position per
            // merged group.
            return new ArrayList<>(unionedTmpldimPosition.values());
        }

        /**
         * 进行union-find操作后，需要同步修改模板区域的信息：
         *  1. 合并相邻区域，colDim 和 rowDim 中存在不一致的那一维合并维度成员
         *  2. arearange 合并规则是：将两个模板区域的 arearange 用 _ 拼接，写在 a 上
         */
        @Override
        public boolean union(TmplDimPosition a, TmplDimPosition b) {
            // Works on the positions held under the two roots, whose arearanges name the key that
            // checkElementCanBeUnion records, and which hold the members merged so far.
            a = unionedTmpldimPosition.get(findFather(elementMap.get(a)));
            b = unionedTmpldimPosition.get(findFather(elementMap.get(b)));
            // The tuple is taken before super.union runs. Its K is the key that keeps the merged
            // position, and its V entry is dropped afterwards.
            Tuple<Element<TmplDimPosition>, Element<TmplDimPosition>> elementElementTuple = checkFatherAndChild(a, b);
            boolean isSuccess = super.union(a, b);
            if(isSuccess) {
                // This is the same joined key checkElementCanBeUnion wrote, so dimName is the one
                // dimension found to differ.
                String newPositionName = a.getArearange()+"_"+b.getArearange();
                String dimName = diffDimName.get(newPositionName);
                Map<String, List<Long>> dima = a.getColDim();
                Map<String, List<Long>> dimb = b.getColDim();
                // The differing dimension may sit in colDim or rowDim, so both are checked. B's
                // members are appended to A's list in place and then deduplicated in first-seen
                // order. For example, [1,2] plus [2,3] gives [1,2,3].
                if(dima != null && dima.get(dimName)!=null) {
                    List<Long> memidA = dima.get(dimName);
                    List<Long> memidB = dimb.get(dimName);
                    memidA.addAll(memidB);
                    List<Long> collect = memidA.stream().distinct().collect(Collectors.toList());
                    dima.put(dimName, collect);
                    a.setColDim(dima);
                }
                Map<String, List<Long>> rowdima = a.getRowDim();
                Map<String, List<Long>> rowdimb = b.getRowDim();
                if(rowdima != null && rowdima.get(dimName) !=null) {
                    List<Long> memidA = rowdima.get(dimName);
                    List<Long> memidB = rowdimb.get(dimName);
                    memidA.addAll(memidB);
                    List<Long> collect = memidA.stream().distinct().collect(Collectors.toList());
                    rowdima.put(dimName, collect);
                    a.setRowDim(rowdima);
                }
                // The arearange grows with each merge. For example, merging "R1" then "R2" into
                // "R0" gives "R0_R1_R2".
                a.setArearange(a.getArearange() + "_" + b.getArearange());
                // Keeps one map entry per set: the merged a under the surviving key, with the
                // other root's entry removed.
                unionedTmpldimPosition.put(elementElementTuple.getK(), a);
                unionedTmpldimPosition.remove(elementElementTuple.getV());
            }
            return isSuccess;
        }

        @Override
        public boolean checkElementCanBeUnion(Element<TmplDimPosition> tmplDimPositionElementA, Element<TmplDimPosition> tmplDimPositionElementB) {
            // Compares the merged positions held under the current roots, not the raw elements, so
            // groups built earlier are judged as wholes.
            TmplDimPosition tmplDimPositionA= unionedTmpldimPosition.get(findFather(tmplDimPositionElementA));
            // Column and row dimensions are pooled per side. If a name appears in both, the row
            // entry overwrites the column one.
            HashMap<String, List<Long>> arearangeADim = new HashMap<>();
            arearangeADim.putAll(tmplDimPositionA.getColDim());
            arearangeADim.putAll(tmplDimPositionA.getRowDim());
            HashMap<String, List<Long>> arearangeBDim = new HashMap<>();
            TmplDimPosition tmplDimPositionB = unionedTmpldimPosition.get(findFather(tmplDimPositionElementB));
            arearangeBDim.putAll(tmplDimPositionB.getColDim());
            arearangeBDim.putAll(tmplDimPositionB.getRowDim());
            // Positions whose dimension names differ are not merged; otherwise walking A's names
            // compares every dimension.
            if (!arearangeADim.keySet().equals(arearangeBDim.keySet())) {
                return false;
            }
            Iterator<Map.Entry<String, List<Long>>> iterator = arearangeADim.entrySet().iterator();
            // Counts dimensions whose member sets differ. The first difference is allowed and its
            // name is recorded under "arearangeA_arearangeB"; a second returns false. For example,
            // A {Entity:[1,2], Account:[5]} and B {Entity:[3], Account:[5]} differ only in Entity,
            // so the pair is accepted. An entry recorded before a second difference stays in
            // diffDimName.
            int diffcount = 0;
            while(iterator.hasNext()) {
                Map.Entry<String, List<Long>> next = iterator.next();
                String key = next.getKey();
                List<Long> bMember = arearangeBDim.get(key);
                List<Long> aMember = next.getValue();
                //如果存在差异，就判断差异维度后，如果只有一维的成员存在差异，那么就可以合并。否则就不能合并
                if (!containAll(aMember, bMember)) {
                    //记录存在差异的维度名，key 为两区域 arearange 用 _ 拼接而成
                    if (diffcount++ > 0) {
                        return false;
                    } else {
                        diffDimName.put(tmplDimPositionA.getArearange()+"_"+tmplDimPositionB.getArearange(), key);
                    }
                }
            }
            // Zero or one differing dimension accepts the pair. With zero, nothing is recorded.
            return true;
        }

        /**
         * 判断两个list是否完全相同元素相同 equals API 会判断顺序，因此判断深层相等时候，不能使用了
         */
        private <T> boolean containAll(List<T> list1, List<T> list2) {
            // Compares as sets, so order and duplicates are ignored: [1,1,2] matches [2,1].
            Set<T> ts1 = new HashSet<>(list1);
            Set<T> ts2 = new HashSet<>(list2);
            return ts1.equals(ts2);
        }
    }


}
