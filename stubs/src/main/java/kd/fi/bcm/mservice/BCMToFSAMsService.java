package kd.fi.bcm.mservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.encrypt.EncrypterFactory;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Stand-in for the consolidation application's micro service for the analysis application,
 * reached through IDataMServiceUtil. It answers from its tables: bcm_model (a model; its number is
 * the catalog of its OLAP cube, with the cube's server and login), bcm_cslscheme, bcm_dimension,
 * bcm_dimmember (a member with its parent; storage type "3" is a shared member; an effective date
 * from which that place in the tree holds, and a status: "4", "6", "7", "10" are not in effect),
 * bcm_templatecatalog and bcm_template (one entry row per member a template puts in a dimension
 * role: 1 viewpoint, 2 page, 3 row, 4 column; rows and columns by area). Objects go out as
 * positional arrays {"v":[id, number, name, own slots...]}. One member tree serves every
 * consolidation scheme and the local user may see every member. Dimension numbers match without
 * regard to case, as the host's property names do.
 */
public class BCMToFSAMsService {

    private static final String MEMBER_ENTITY = "bcm_dimmember";

    public List<String> loadModules(QFilter filter) {
        return toList(QueryServiceHelper.query("bcm_model", "id,number,name", filter.toArray()),
                row -> v(row.get("id"), row.get("number"), row.get("name")));
    }

    public String getModelNumber(Long moduleId) {
        return BusinessDataServiceHelper.loadSingle(moduleId, "bcm_model").getString("number");
    }

    public List<String> loadCslscheme(QFilter filter) {
        return toList(QueryServiceHelper.query("bcm_cslscheme", "id,number,name", filter.toArray()),
                row -> v(row.get("id"), row.get("number"), row.get("name"), row.get("number")));
    }

    public List<String> loadDefaultCslscheme(Long moduleId) {
        return loadCslscheme(new QFilter("model", "=", moduleId).and("isdefault", "=", true));
    }

    public Map<String, String> loadModuleAllDimensionMetas(Long moduleId) {
        Map<String, String> result = new LinkedHashMap<>();
        QFilter ofModel = new QFilter("model", "=", moduleId);
        for (DynamicObject dim : QueryServiceHelper.query("bcm_dimension", "id,number,name", ofModel.toArray())) {
            result.put(dim.getString("number"), v(dim.get("id"), dim.get("number"), dim.get("name"), MEMBER_ENTITY));
        }
        return result;
    }

    /** The dimension of that number (in any case) in the model, or null. */
    public String loadModuleDimensionMeta(Long moduleId, String dimNumber) {
        return ignoringCase(loadModuleAllDimensionMetas(moduleId), dimNumber);
    }

    /**
     * The members of a dimension by long number (the numbers from the root down, "!" between),
     * parents first. With a filter column ("level" counts from 1 at the root) only the members
     * whose value is among the filter values (includeMode) or not among them; null values keep all.
     */
    public Map<String, String> loadDimensionMembers(Long moduleId, Long viewId, String dimEntityName, Long dimId,
            String filterColumnName, Collection<?> filterParamList, boolean includeMode, Long loginUserId) {
        Map<Object, DynamicObject> members = members(dimEntityName, dimId);
        Set<String> filterValues = filterParamList == null ? null
                : filterParamList.stream().map(String::valueOf).collect(Collectors.toSet());
        Map<String, String> result = new TreeMap<>();
        for (DynamicObject member : members.values()) {
            String longNumber = longNumber(member, members);
            Object value = "level".equals(filterColumnName) ? longNumber.split("!").length
                    : filterColumnName == null ? null : member.get(filterColumnName);
            if (filterValues == null || filterValues.contains(String.valueOf(value)) == includeMode) {
                result.put(longNumber, v(member.get("id"), member.get("number"), member.get("name"), longNumber,
                        member.getLong("parent"), member.get("storagetype")));
            }
        }
        return result;
    }

    /** As above, the dimension given by its number in the model. */
    public Map<String, String> loadDimensionMembers(Long moduleId, Long viewId, String dimNumber, String filterColumnName,
            Collection<?> filterParamList, boolean includeMode, Long loginUserId) {
        DynamicObject dim = dimension(moduleId, dimNumber);
        return loadDimensionMembers(moduleId, viewId, MEMBER_ENTITY, dim == null ? null : dim.getLong("id"), filterColumnName,
                filterParamList, includeMode, loginUserId);
    }

    /**
     * One lookup map per dimension, the hierarchy dimensions first and then the common ones: member
     * number to its rows; then the types. A hierarchy dimension gives [id, parent id, name] per place
     * in the tree (type 2), or, when some of its members have an effective date, one row
     * [{yyMM the place holds from (0 without a date): [id, parent id, status]}, name] (type 5). A
     * common one gives [name] (type 1); the period dimension (number "Period") numbers its leaves in
     * tree order from 01 and gives [name, its last leaf] when it has one level under its root (type
     * 3), else [first leaf, last leaf, the parent's first leaf, the parent's last leaf] (type 4). A
     * non-empty id set of a dimension keeps only those members; a number that is no dimension of
     * the model gets no members.
     */
    public String loadModuleOlapDimensionLookupMetaInfo(Long moduleId, Long viewId, String[] hierarchyNumbers,
            String[] commonNumbers, Map<String, Set<Long>> dimNumberMapMemberIdSet) {
        List<Map<String, List<Object[]>>> lookupMaps = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        String[][] numbers = {hierarchyNumbers, commonNumbers};
        for (int kind = 0; kind < numbers.length; kind++) {
            for (String dimNumber : numbers[kind] == null ? new String[0] : numbers[kind]) {
                DynamicObject dim = dimension(moduleId, dimNumber);
                Set<Long> ids = ignoringCase(dimNumberMapMemberIdSet, dimNumber);
                Map<String, List<Object[]>> lookup = new LinkedHashMap<>();
                Map<Object, DynamicObject> members = dim == null ? Collections.emptyMap() : members(MEMBER_ENTITY, dim.getLong("id"));
                int type = kind == 0 ? (members.values().stream().anyMatch(m -> m.get("effectivedate") != null) ? 5 : 2)
                        : !"Period".equalsIgnoreCase(dimNumber) ? 1
                        : members.values().stream().anyMatch(m -> longNumber(m, members).split("!").length > 2) ? 4 : 3;
                Map<Object, String[]> leaves = new HashMap<>();
                int[] next = {1};
                members.values().stream().filter(m -> (type == 3 || type == 4) && !members.containsKey(m.get("parent")))
                        .forEach(m -> leafRange(m, members, leaves, next));
                for (DynamicObject m : members.values()) {
                    if (ids == null || ids.isEmpty() || ids.contains(m.getLong("id"))) {
                        List<Object[]> rows = lookup.computeIfAbsent(m.getString("number"), k -> new ArrayList<>());
                        String[] own = leaves.get(m.get("id"));
                        String[] parent = leaves.getOrDefault(m.get("parent"), own);
                        if (type == 5) {
                            if (rows.isEmpty()) {
                                rows.add(new Object[] {new JSONObject(), m.get("name")});
                            }
                            Date from = m.getDate("effectivedate");
                            ((JSONObject) rows.get(0)[0]).put(from == null ? "0" : new SimpleDateFormat("yyMM").format(from), new String[] {
                                    m.getString("id"), String.valueOf(m.getLong("parent")), Objects.toString(m.get("status"), "")});
                        } else {
                            rows.add(type == 2 ? new Object[] {m.getString("id"), String.valueOf(m.getLong("parent")), m.get("name")}
                                    : type == 3 ? new Object[] {m.get("name"), own[1]}
                                    : type == 4 ? new Object[] {own[0], own[1], parent[0], parent[1]} : new Object[] {m.get("name")});
                        }
                    }
                }
                lookupMaps.add(lookup);
                types.add(type);
            }
        }
        return JSON.toJSONString(Collections.singletonMap("v", new Object[] {lookupMaps, types}));
    }

    /** The template catalogs of the model; the filter codes are not known here and are not applied. */
    public List<String> loadTemplatecatalogs(Long moduleId, int[] filters, Object[][] params) {
        QFilter ofModel = new QFilter("model", "=", moduleId);
        return toList(QueryServiceHelper.query("bcm_templatecatalog", "id,number,name", ofModel.toArray()),
                row -> v(row.get("id"), row.get("number"), row.get("name")));
    }

    /** The templates of the model in the catalogs (all when null); the filter codes are not applied. */
    public List<String> loadTemplates(Long moduleId, Set<Long> templateCatalogIds, int[] filters, Object[][] params) {
        QFilter filter = new QFilter("model", "=", moduleId);
        if (templateCatalogIds != null) {
            filter.and("templatecatalog", "in", templateCatalogIds);
        }
        return toList(Arrays.asList(BusinessDataServiceHelper.load("bcm_template", null, filter.toArray())),
                BCMToFSAMsService::template);
    }

    public String loadDimMemberFromTemplate(Long templateId) {
        return template(BusinessDataServiceHelper.loadSingle(templateId, "bcm_template"));
    }

    /**
     * The cube's server (the given one if a server address is given instead of a version), login
     * with the password sent encrypted, and the connect serial naming the cube catalog.
     */
    public Map<String, String> getOlapConnectionInformation(String cubeCatalog, Object versionOrServer) {
        DynamicObject model = QueryServiceHelper.queryOne("bcm_model", "olapserver,olapuser,olappassword",
                new QFilter("number", "=", cubeCatalog).toArray());
        if (model == null) {
            throw new KDBizException("No consolidation model has the cube " + cubeCatalog);
        }
        String address = versionOrServer instanceof String ? (String) versionOrServer : model.getString("olapserver");
        String password = model.getString("olappassword");
        Map<String, String> info = new HashMap<>();
        info.put("address", address);
        info.put("username", model.getString("olapuser"));
        info.put("password", password == null ? null : "OlapPwd_" + EncrypterFactory.getAesEncrypter().encrypt(password));
        info.put("connectSerial", "Data Source=" + address + ";Initial Catalog=" + cubeCatalog);
        return info;
    }

    private static String template(DynamicObject template) {
        Map<String, Long> viewpoint = new LinkedHashMap<>();
        Map<String, List<Long>> pageDim = new LinkedHashMap<>();
        Map<String, List<Map<String, List<Long>>>> areas = new LinkedHashMap<>();
        for (DynamicObject row : template.getDynamicObjectCollection("entryentity")) {
            String dimNumber = row.getString("dimnumber");
            int role = row.getInt("dimtype");
            if (role == 1) {
                viewpoint.put(dimNumber, row.getLong("member"));
                continue;
            }
            Map<String, List<Long>> dims = role == 2 ? pageDim : areas.computeIfAbsent(row.getString("area"),
                    k -> Arrays.asList(new LinkedHashMap<>(), new LinkedHashMap<>())).get(role == 4 ? 0 : 1);
            dims.computeIfAbsent(dimNumber, k -> new ArrayList<>()).add(row.getLong("member"));
        }
        List<Map<String, Object>> positions = new ArrayList<>();
        areas.forEach((area, colAndRow) -> positions.add(
                Collections.singletonMap("v", new Object[] {area, colAndRow.get(0), colAndRow.get(1)})));
        return v(template.get("id"), template.get("number"), template.get("name"), viewpoint, pageDim, positions);
    }

    private static DynamicObject dimension(Long moduleId, String dimNumber) {
        return QueryServiceHelper.query("bcm_dimension", "id,number", new QFilter("model", "=", moduleId).toArray()).stream()
                .filter(dim -> StringUtils.equalsIgnoreCase(dim.getString("number"), dimNumber)).findFirst().orElse(null);
    }

    /** The value under the key, dimension numbers matched without regard to case; null for none. */
    private static <V> V ignoringCase(Map<String, V> map, String key) {
        return map == null ? null : map.entrySet().stream().filter(en -> StringUtils.equalsIgnoreCase(en.getKey(), key))
                .map(Map.Entry::getValue).findFirst().orElse(null);
    }

    private static Map<Object, DynamicObject> members(String dimEntityName, Long dimId) {
        Map<Object, DynamicObject> members = new LinkedHashMap<>();
        QFilter ofDimension = new QFilter("dimension", "=", dimId);
        for (DynamicObject member : QueryServiceHelper.query(dimEntityName, null, ofDimension.toArray())) {
            members.put(member.get("id"), member);
        }
        return members;
    }

    /** Numbers the leaves under the member from next[0] on; keeps each member's first and last leaf ("01"...). */
    private static String[] leafRange(DynamicObject member, Map<Object, DynamicObject> members, Map<Object, String[]> leaves, int[] next) {
        String[] range = null;
        for (DynamicObject child : members.values()) {
            if (member.get("id").equals(child.get("parent"))) {
                String[] childRange = leafRange(child, members, leaves, next);
                range = new String[] {range == null ? childRange[0] : range[0], childRange[1]};
            }
        }
        if (range == null) {
            String leaf = String.format("%02d", next[0]++);
            range = new String[] {leaf, leaf};
        }
        leaves.put(member.get("id"), range);
        return range;
    }

    private static String longNumber(DynamicObject member, Map<Object, DynamicObject> members) {
        DynamicObject parent = members.get(member.get("parent"));
        return parent == null ? member.getString("number") : longNumber(parent, members) + "!" + member.getString("number");
    }

    private static List<String> toList(List<DynamicObject> rows, Function<DynamicObject, String> payload) {
        return rows.stream().map(payload).collect(Collectors.toList());
    }

    private static String v(Object... slots) {
        return JSON.toJSONString(Collections.singletonMap("v", slots));
    }
}
