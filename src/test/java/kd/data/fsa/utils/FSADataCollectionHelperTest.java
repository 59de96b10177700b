package kd.data.fsa.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class FSADataCollectionHelperTest {

    private static Object save(String entity, String... pairs) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < pairs.length; i += 2) {
            row.set(pairs[i], pairs[i + 1]);
        }
        if (entity.equals("fsa_data_collection")) {
            DynamicObject filter = row.getDynamicObjectCollection("datacolsrcfilter").addNew();
            filter.set("srcdimnumber", "Entity");
            filter.set("srcdimdefault", "E01");
        }
        SaveServiceHelper.save(new DynamicObject[] {row});
        return row.getPkValue();
    }

    @Test
    public void sourceParamsRigidMembersAndBcmChecksAreReadFromTheCollection() {
        long module = ID.genLongId();
        long orgView = ID.genLongId();
        String param = "{\"moduleId\":" + module + ",\"OrgView\":" + orgView + "}";
        Long id = (Long) save("fsa_data_collection", "datasrctype", "bcmParamSource", "paramsrc_tag", param);
        assertEquals(module, ((Number) FSADataCollectionHelper.getSrcParamFromCol(id).get("moduleId")).longValue());
        Map<String, String> rigid = new HashMap<>();
        rigid.put("entity", "E01");
        assertEquals(rigid, FSADataCollectionHelper.getRigidConditionDimMemMap(BusinessDataServiceHelper.loadSingle(id, "fsa_data_collection")));

        assertTrue(FSADataCollectionHelper.preJudgeDataCollection(id).contains("合并体系不存在"));
        save("bcm_model", "id", String.valueOf(module));
        assertTrue(FSADataCollectionHelper.preJudgeDataCollection(id).contains("组织视图不存在"));
        save("bcm_cslscheme", "id", String.valueOf(orgView));
        assertNull(FSADataCollectionHelper.preJudgeDataCollection(id));
        assertNull(FSADataCollectionHelper.preJudgeDataCollection((Long) save("fsa_data_collection", "datasrctype", "file")));
    }
}
