package kd.data.fsa.utils;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class FSAPreviewDataHelperTest {

    @Test
    public void dataDimensionsOfACollectionLeaveOutMeasuresAndCustomFields() {
        DynamicObject collection = BusinessDataServiceHelper.newDynamicObject("fsa_data_collection");
        String[][] rows = {{"Entity", "1", "ENT", "1"}, {"Amount", "2", "FMONEY", "1"}, {"Memo", "1", "MEMO", "0"}};
        for (String[] row : rows) {
            DynamicObject entry = collection.getDynamicObjectCollection("dataentryentity").addNew();
            entry.set("dimnumber", row[0]);
            entry.set("dimtype", row[1]);
            entry.set("srcnumber", row[2]);
            entry.set("fieldcreatetype", row[3]);
        }
        SaveServiceHelper.save(new DynamicObject[] {collection});
        DynamicObject loaded = BusinessDataServiceHelper.loadSingle(collection.getPkValue(), "fsa_data_collection");
        assertEquals(Collections.singleton("entity"), FSAPreviewDataHelper.getDimensionSetFromDataCol(loaded));
        assertEquals(Collections.singletonMap("entity", "ENT"), FSAPreviewDataHelper.getDimensionSourceNumberMap(loaded));
    }
}
