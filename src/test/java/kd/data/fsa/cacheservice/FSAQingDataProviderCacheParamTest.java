/*
 * Tests the Qing data provider parameter that FSADataCacheMgr builds for a data scheme and one of
 * its sync parameters: which table fields act as row key dimension, hierarchy and measure, the
 * rigid condition members, and the dimension lookup cached with it. The first test sets up a
 * consolidation model, two versions and output fields, then deletes the scheme and reads the
 * parameter again. The second checks that a sync parameter whose only version is not enabled still
 * gives a valid parameter.
 */
package kd.data.fsa.cacheservice;

import static kd.data.fsa.TestRows.addEntry;
import static kd.data.fsa.TestRows.member;
import static kd.data.fsa.TestRows.newObj;
import static kd.data.fsa.TestRows.save;
import static kd.data.fsa.TestRows.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.data.disf.qing.IDataQingDataProviderCacheParam;
import kd.data.disf.qing.IDataQingDataProviderCacheParam.FieldTypeEnum;
import kd.data.fsa.olap.OlapDimensionLookupMetaInfo;

public class FSAQingDataProviderCacheParamTest {

    @Test
    public void qingDataProviderParamOfDataScheme() {
        // A new table name per run, so each run registers its own fsa_ table.
        String table = "q" + ID.genLongId();
        table(table, "period", "text", "account", "text", "entity", "text", "version", "text", "datasourcetype", "text",
                "amount", "decimal");
        // The hierarchy of Entity is looked up in a consolidation model; the converter goes into the cache with it.
        long model = save("bcm_model", "number", table);
        long entityDim = save("bcm_dimension", "number", "Entity", "model", model);
        // E1 hangs under no parent; its id is what the lookup later returns for E1.
        long east = member("E1", entityDim, 0L, "name", "East");
        member("E2", entityDim, 0L, "name", "West");
        member("Actual", save("bcm_dimension", "number", "Scenario", "model", model), 0L, "name", "Actual data");
        // The JSON tag points lookups at this model through moduleId.
        DynamicObject collection = newObj("fsa_data_collection", "paramsrc_tag", "{\"moduleId\":" + model + ",\"OrgView\":5}");
        // Type "2" marks Amount as a measure; the amount field is expected in the Measure group.
        addEntry(collection, "dataentryentity", "dimtype", "2", "dimnumber", "Amount");
        // Actual, the default of the source dimension Scenario, is expected as the rigid condition
        // member under the key "scenario".
        addEntry(collection, "datacolsrcfilter", "srcdimnumber", "Scenario", "srcdimdefault", "Actual");
        save(collection);
        DynamicObject syncParam = save(newObj("fsa_syncparam", "tablenumber", table, "datacollection", collection));
        // Two versions, both with status "4", each recording only E1 for the entity dimension.
        for (long version : new long[] {1, 2}) {
            DynamicObject versionRow = newObj("fsa_dataversion", "version", version, "refparam", syncParam.getPkValue(), "status",
                    "4", "srctype", "0");
            // the version's members are recorded under the data dimension and its source dimension
            DynamicObject dim = addEntry(versionRow, "entryentity", "dimnumber", "entity", "olddimnumber", "Entity");
            addEntry(dim, "subentryentity", "memberid", east);
            save(versionRow);
        }
        DynamicObject scheme = newObj("fsa_data_scheme", "data_collection", collection);
        DynamicObject entry = addEntry(scheme, "data_entry", "data_sync_param", syncParam);
        // Entity is shown and marked as a hierarchy, so it lands in the HierarchyType group, not
        // among the row keys.
        addEntry(entry, "output_fields_entry", "dim_number", "Entity", "src_number", "Entity", "show_field", "1", "if_hierarchy", "1");
        addEntry(entry, "output_fields_entry", "dim_number", "Account", "src_number", "Account", "show_field", "1");
        // Period has show_field "0" and is expected in no group.
        addEntry(entry, "output_fields_entry", "dim_number", "Period", "src_number", "Period", "show_field", "0");
        save(scheme);

        Map<String, Object> param = new HashMap<>();
        param.put("schemeId", scheme.getPkValue());
        param.put("syncParamId", syncParam.getPkValue());
        // A copy of the ids is used here and for the lookup, while the original map is read after
        // the delete.
        Map<String, Object> built = new HashMap<>(param);
        IDataQingDataProviderCacheParam cacheParam = FSADataCacheMgr.instance.getIDataQingDataProviderCacheParam(built);
        assertEquals(Collections.singleton("account"), cacheParam.getUsedFileds().get(FieldTypeEnum.RowKeyDim.getCode()).keySet());
        assertEquals(Collections.singleton("entity"), cacheParam.getUsedFileds().get(FieldTypeEnum.HierarchyType.getCode()).keySet());
        assertEquals(Collections.singleton("amount"), cacheParam.getUsedFileds().get(FieldTypeEnum.Measure.getCode()).keySet());
        // the lookup of Entity (narrowed by the versions' members), Account and the rigid condition's scenario
        OlapDimensionLookupMetaInfo lookup = FSADataCacheMgr.instance.getOlapDimensionLookupMetaInfo(built,
                new String[] {"Account", "scenario"});
        // E1 converts to its id as text.
        assertEquals(String.valueOf(east), lookup.convert(0, "E1")[0][0]);
        // E2 is in the model but in no version, so the narrowed lookup does not find it.
        assertNull(lookup.convert(0, "E2"));
        // Index 2 reaches the scenario lookup, which returns the member's name.
        assertEquals("Actual data", lookup.convert(2, "Actual")[0][0]);

        DeleteServiceHelper.delete("fsa_data_scheme", new QFilter("id", "=", scheme.getPkValue()).toArray());
        // The scheme row is gone, so this parameter must come from the cache and still validate.
        cacheParam = FSADataCacheMgr.instance.getIDataQingDataProviderCacheParam(param);
        assertTrue(cacheParam.validateCacheParam());
        assertEquals("Actual", cacheParam.getRigidConditionDimMemMap().get("scenario"));
        // No field falls in the MeasureType group.
        assertNull(cacheParam.getUsedFileds().get(FieldTypeEnum.MeasureType.getCode()));
    }

    @Test
    public void qingDataProviderParamOfLatestVersionWithNoneEnabled() {
        String table = "q" + ID.genLongId();
        table(table, "account", "text", "version", "text", "amount", "decimal");
        long model = save("bcm_model", "number", table);
        DynamicObject collection = newObj("fsa_data_collection", "paramsrc_tag", "{\"moduleId\":" + model + "}");
        addEntry(collection, "dataentryentity", "dimtype", "2", "dimnumber", "Amount");
        save(collection);
        DynamicObject syncParam = save(newObj("fsa_syncparam", "tablenumber", table, "datacollection", collection));
        // the only version of the sync parameter is still being synced, none is enabled
        save(newObj("fsa_dataversion", "version", 1L, "refparam", syncParam.getPkValue(), "status", "1", "srctype", "0"));
        DynamicObject scheme = newObj("fsa_data_scheme", "data_collection", collection);
        // The entry asks for the latest version, though none is enabled.
        DynamicObject entry = addEntry(scheme, "data_entry", "data_sync_param", syncParam, "use_latest_version", "1");
        addEntry(entry, "output_fields_entry", "dim_number", "Account", "src_number", "Account", "show_field", "1");
        save(scheme);

        Map<String, Object> param = new HashMap<>();
        param.put("schemeId", scheme.getPkValue());
        param.put("syncParamId", syncParam.getPkValue());
        IDataQingDataProviderCacheParam cacheParam = FSADataCacheMgr.instance.getIDataQingDataProviderCacheParam(param);
        // The parameter still validates with no enabled version.
        assertTrue(cacheParam.validateCacheParam());
        assertEquals(Collections.singleton("account"), cacheParam.getUsedFileds().get(FieldTypeEnum.RowKeyDim.getCode()).keySet());
    }
}
