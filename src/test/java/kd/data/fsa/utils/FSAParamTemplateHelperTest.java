/*
 * Checks that parameter templates are found only when enabled, by number together with their entry
 * rows, and by group id.
 */
package kd.data.fsa.utils;

import static kd.data.fsa.TestRows.addEntry;
import static kd.data.fsa.TestRows.newObj;
import static kd.data.fsa.TestRows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;

public class FSAParamTemplateHelperTest {

    /**
     * Each template gets one entry row, parameter length with default value 30, so the lookup can
     * be shown to bring its entries along.
     */
    private static void template(String number, String enable, long group) {
        DynamicObject row = newObj("fsa_paramtemplate", "number", number, "enable", enable, "group", group);
        addEntry(row, "entryentity", "paramnumber", "length", "defaultvalue", "30");
        save(row);
    }

    @Test
    public void enabledTemplatesAreFoundByNumberWithTheirParamsAndByGroup() {
        // A random group id, also used in the template numbers, keeps other runs' templates out of
        // both lookups.
        long group = ID.genLongId();
        template("on" + group, "1", group);
        template("off" + group, "0", group);
        DynamicObject found = FSAParamTemplateHelper.getParamDynamic("on" + group);
        assertEquals("length", found.getDynamicObjectCollection("entryentity").get(0).getString("paramnumber"));
        assertEquals("30", found.getDynamicObjectCollection("entryentity").get(0).getString("defaultvalue"));
        // A disabled template is not found by number; the lookup yields null rather than throwing.
        assertNull(FSAParamTemplateHelper.getParamDynamic("off" + group));
        DynamicObjectCollection inGroup = FSAParamTemplateHelper.getParamDynamicByGroupId(group);
        // The disabled template shares the group yet is left out, so exactly one row comes back.
        assertEquals(1, inGroup.size());
        assertEquals("on" + group, inGroup.get(0).getString("number"));
    }
}
