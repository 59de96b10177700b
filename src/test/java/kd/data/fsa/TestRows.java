package kd.data.fsa;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.data.fsa.model.rpt.config.FSAPeriod;

/** Rows the tests put in place: field values given as name, value, name, value, ... */
public final class TestRows {

    private TestRows() {
    }

    public static DynamicObject newObj(String entity, Object... fieldValues) {
        return set(BusinessDataServiceHelper.newDynamicObject(entity), fieldValues);
    }

    public static DynamicObject addEntry(DynamicObject parent, String entry, Object... fieldValues) {
        return set(parent.getDynamicObjectCollection(entry).addNew(), fieldValues);
    }

    public static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }

    /** Saves a new row of the entity; gives its id. */
    public static long save(String entity, Object... fieldValues) {
        return (Long) save(newObj(entity, fieldValues)).getPkValue();
    }

    /** Saves a member of the consolidation dimension under the parent member (0 for none); gives its id. */
    public static long member(String number, long dimension, long parent, Object... fieldValues) {
        return (Long) save(set(newObj("bcm_dimmember", "number", number, "dimension", dimension, "parent", parent),
                fieldValues)).getPkValue();
    }

    /** Saves a period of the type from its begin day to its end day (days since 1970-01-01); gives its id. */
    public static long period(long type, long beginDay, long endDay) {
        return save("bd_period", "periodtype", type, "begindate", new Date(beginDay * 86400000L), "enddate",
                new Date(endDay * 86400000L));
    }

    /** The saved period as the module's model of it. */
    public static FSAPeriod periodModel(long id) {
        FSAPeriod period = new FSAPeriod();
        period.loadFromDynamicObject(BusinessDataServiceHelper.loadSingle(id, "bd_period"));
        return period;
    }

    /** Registers the data table fsa_<table> with its fields (name, type, ...) in this order. */
    public static void table(String table, String... fieldTypes) {
        Map<String, Object> fields = new LinkedHashMap<>();
        for (int i = 0; i < fieldTypes.length; i += 2) {
            fields.put(fieldTypes[i], fieldTypes[i + 1]);
        }
        EntityMetadataCache.register(EntityMetadataCache.buildEntityType("fsa_" + table, fields));
    }

    private static DynamicObject set(DynamicObject obj, Object... fieldValues) {
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return obj;
    }
}
