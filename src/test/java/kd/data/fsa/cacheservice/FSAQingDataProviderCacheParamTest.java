package kd.data.fsa.cacheservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.data.disf.qing.IDataQingDataProviderCacheParam;
import kd.data.disf.qing.IDataQingDataProviderCacheParam.FieldTypeEnum;

public class FSAQingDataProviderCacheParamTest {

    private static DynamicObject set(DynamicObject obj, Object... fieldValues) {
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return obj;
    }

    private static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }

    private static DynamicObject newObj(String entity, Object... fieldValues) {
        return set(BusinessDataServiceHelper.newDynamicObject(entity), fieldValues);
    }

    @Test
    public void qingDataProviderParamOfDataScheme() {
        String table = "q" + ID.genLongId();
        Map<String, Object> fields = new LinkedHashMap<>();
        for (String dim : new String[] {"period", "account", "entity", "version", "datasourcetype"}) {
            fields.put(dim, "text");
        }
        fields.put("amount", "decimal");
        EntityMetadataCache.register(EntityMetadataCache.buildEntityType("fsa_" + table, fields));
        // The hierarchy of Entity is looked up in a consolidation model; the converter goes into the cache with it.
        DynamicObject model = save(newObj("bcm_model", "number", table));
        DynamicObject dim = save(newObj("bcm_dimension", "number", "Entity", "model", model.getPkValue()));
        save(newObj("bcm_dimmember", "number", "E1", "name", "East", "dimension", dim.getPkValue(), "parent", 0L));
        DynamicObject collection = newObj("fsa_data_collection", "paramsrc_tag", "{\"moduleId\":" + model.getPkValue() + ",\"OrgView\":5}");
        set(collection.getDynamicObjectCollection("dataentryentity").addNew(), "dimtype", "2", "dimnumber", "Amount");
        set(collection.getDynamicObjectCollection("datacolsrcfilter").addNew(), "srcdimnumber", "Scenario", "srcdimdefault", "Actual");
        save(collection);
        DynamicObject syncParam = save(newObj("fsa_syncparam", "tablenumber", table, "datacollection", collection));
        for (long version : new long[] {1, 2}) {
            save(newObj("fsa_dataversion", "version", version, "refparam", syncParam.getPkValue(), "status", "4", "srctype", "0"));
        }
        DynamicObject scheme = newObj("fsa_data_scheme", "data_collection", collection);
        DynamicObject entry = set(scheme.getDynamicObjectCollection("data_entry").addNew(), "data_sync_param", syncParam);
        set(entry.getDynamicObjectCollection("output_fields_entry").addNew(), "dim_number", "Entity", "src_number", "Entity",
                "show_field", "1", "if_hierarchy", "1");
        set(entry.getDynamicObjectCollection("output_fields_entry").addNew(), "dim_number", "Account", "src_number", "Account",
                "show_field", "1");
        set(entry.getDynamicObjectCollection("output_fields_entry").addNew(), "dim_number", "Period", "src_number", "Period",
                "show_field", "0");
        save(scheme);

        Map<String, Object> param = new HashMap<>();
        param.put("schemeId", scheme.getPkValue());
        param.put("syncParamId", syncParam.getPkValue());
        IDataQingDataProviderCacheParam cacheParam = FSADataCacheMgr.instance.getIDataQingDataProviderCacheParam(new HashMap<>(param));
        assertEquals(Collections.singleton("account"), cacheParam.getUsedFileds().get(FieldTypeEnum.RowKeyDim.getCode()).keySet());
        assertEquals(Collections.singleton("entity"), cacheParam.getUsedFileds().get(FieldTypeEnum.HierarchyType.getCode()).keySet());
        assertEquals(Collections.singleton("amount"), cacheParam.getUsedFileds().get(FieldTypeEnum.Measure.getCode()).keySet());

        DeleteServiceHelper.delete("fsa_data_scheme", new QFilter("id", "=", scheme.getPkValue()).toArray());
        cacheParam = FSADataCacheMgr.instance.getIDataQingDataProviderCacheParam(param);
        assertTrue(cacheParam.validateCacheParam());
        assertEquals("Actual", cacheParam.getRigidConditionDimMemMap().get("scenario"));
        assertNull(cacheParam.getUsedFileds().get(FieldTypeEnum.MeasureType.getCode()));
    }
}
