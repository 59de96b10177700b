/*
 * Checks how the data collection helper reads a saved collection: its source parameter JSON, its
 * source-filter rows as fixed dimension members, and its pre-check. The pre-check message changes
 * as the bcm_model and bcm_cslscheme rows named by moduleId and OrgView are saved. It is null once
 * both exist, or when the collection's source type is file.
 */
package kd.data.fsa.utils;

import static kd.data.fsa.TestRows.addEntry;
import static kd.data.fsa.TestRows.newObj;
import static kd.data.fsa.TestRows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FSADataCollectionHelperTest {

    /** A saved data collection with a source filter Entity = E01. */
    private static Long collection(Object... fieldValues) {
        DynamicObject row = newObj("fsa_data_collection", fieldValues);
        addEntry(row, "datacolsrcfilter", "srcdimnumber", "Entity", "srcdimdefault", "E01");
        // The single datacolsrcfilter entry is what getRigidConditionDimMemMap later reads back as
        // the entity member.
        return (Long) save(row).getPkValue();
    }

    @Test
    public void sourceParamsRigidMembersAndBcmChecksAreReadFromTheCollection() {
        long module = ID.genLongId();
        long orgView = ID.genLongId();
        String param = "{\"moduleId\":" + module + ",\"OrgView\":" + orgView + "}";
        Long id = collection("datasrctype", "bcmParamSource", "paramsrc_tag", param);
        // The id is written into the JSON as a bare number, so it may come back as any Number
        // type; comparing through longValue avoids depending on which.
        assertEquals(module, ((Number) FSADataCollectionHelper.getSrcParamFromCol(id).get("moduleId")).longValue());
        Map<String, String> rigid = new HashMap<>();
        // The key is lower case although the filter row stores Entity; the value is the row's
        // default member E01.
        rigid.put("entity", "E01");
        assertEquals(rigid, FSADataCollectionHelper.getRigidConditionDimMemMap(BusinessDataServiceHelper.loadSingle(id, "fsa_data_collection")));

        // Neither the model nor the scheme exists yet, so the message names the model first; it
        // changes only after the model row is saved.
        assertTrue(FSADataCollectionHelper.preJudgeDataCollection(id).contains("合并体系不存在"));
        // Both rows are saved with the string form of the ids placed in the parameter JSON.
        save(newObj("bcm_model", "id", String.valueOf(module)));
        assertTrue(FSADataCollectionHelper.preJudgeDataCollection(id).contains("组织视图不存在"));
        save(newObj("bcm_cslscheme", "id", String.valueOf(orgView)));
        // Null means the collection passed the pre-check.
        assertNull(FSADataCollectionHelper.preJudgeDataCollection(id));
        // A second collection with source type file and no parameter JSON passes without any model
        // or scheme lookup mattering.
        assertNull(FSADataCollectionHelper.preJudgeDataCollection(collection("datasrctype", "file")));
    }
}
