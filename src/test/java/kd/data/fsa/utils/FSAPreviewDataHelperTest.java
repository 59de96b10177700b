/*
 * Checks that a collection's data entry rows yield a dimension set and a
 * dimension-to-source-number map. Only rows like Entity are kept, keyed in lower case.
 */
package kd.data.fsa.utils;

import static kd.data.fsa.TestRows.addEntry;
import static kd.data.fsa.TestRows.newObj;
import static kd.data.fsa.TestRows.save;
import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FSAPreviewDataHelperTest {

    @Test
    public void dataDimensionsOfACollectionLeaveOutMeasuresAndCustomFields() {
        DynamicObject collection = newObj("fsa_data_collection");
        // Columns are dimnumber, dimtype, srcnumber and fieldcreatetype. Amount differs from
        // Entity only in dimtype 2, and Memo only in fieldcreatetype 0, so each shows one reason a
        // row is dropped.
        String[][] rows = {{"Entity", "1", "ENT", "1"}, {"Amount", "2", "FMONEY", "1"}, {"Memo", "1", "MEMO", "0"}};
        for (String[] row : rows) {
            addEntry(collection, "dataentryentity", "dimnumber", row[0], "dimtype", row[1], "srcnumber", row[2], "fieldcreatetype", row[3]);
        }
        save(collection);
        // Reloaded so the helper reads the entries as stored rather than as built in memory.
        DynamicObject loaded = BusinessDataServiceHelper.loadSingle(collection.getPkValue(), "fsa_data_collection");
        assertEquals(Collections.singleton("entity"), FSAPreviewDataHelper.getDimensionSetFromDataCol(loaded));
        assertEquals(Collections.singletonMap("entity", "ENT"), FSAPreviewDataHelper.getDimensionSourceNumberMap(loaded));
    }
}
