/*
 * Tests the models that FSADataCacheMgr caches: standard reports with their items, analysis
 * schemes and indicators, task control config, data version query filters and sync parameters.
 * Most checks save rows, read a model through the manager, delete the rows and read again, so
 * values seen after the delete can only come from what the first read stored. Rebuilding models
 * from their value arrays (getV) is checked too. Ids that were never saved come back as null.
 */
package kd.data.fsa.cacheservice;

import static kd.data.fsa.TestRows.addEntry;
import static kd.data.fsa.TestRows.newObj;
import static kd.data.fsa.TestRows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.data.fsa.common.enums.FSAStandardReportTypeEnum;
import kd.data.fsa.model.FSAConfigModel;
import kd.data.fsa.model.rpt.config.FSAStandardReportItemModel;
import kd.data.fsa.model.rpt.config.FSAStdRptAnalysisScheme;
import kd.data.fsa.model.sync.FSASyncParamDimEntryModel;
import kd.data.fsa.model.sync.FSASyncParamModel;
import kd.data.fsa.model.version.FSADataVersionQueryFilterModel;

public class FSADataCacheMgrTest {

    /**
     * One shared manager for all tests; each test uses fresh numbers from code(), so the tests'
     * cache entries don't meet.
     */
    private static final FSADataCacheMgr mgr = FSADataCacheMgr.instance;

    private static Long id(DynamicObject obj) {
        return (Long) obj.getPkValue();
    }

    /**
     * Deletes by id through the delete service, so a read that still succeeds afterwards proves a
     * cached copy.
     */
    private static void delete(String entity, DynamicObject obj) {
        DeleteServiceHelper.delete(entity, new QFilter("id", "=", obj.getPkValue()).toArray());
    }

    /**
     * A number from a new generated long id with "c" in front, so no two calls give the same
     * number.
     */
    private static String code() {
        return "c" + ID.genLongId();
    }

    @Test
    public void standardReportModelWithItemsAndAnalysisScheme() {
        DynamicObject cash = save(newObj("fsa_rptitems", "number", "1001", "name", "Cash"));
        DynamicObject assets = save(newObj("fsa_rptitems", "number", "1", "name", "Assets"));
        DynamicObject current = save(newObj("fsa_rptitems", "number", "11", "name", "Current assets"));
        // The type code "0" is expected back as Balance_Sheet.
        DynamicObject rpt = newObj("fsa_stdrpts", "number", code(), "name", "BS", "rpttype", "0");
        // One report line for item 1001 with its leaf flag, level 3, root category Assets and
        // second category Current assets; the model keys its items by the number 1001.
        addEntry(rpt, "fsa_stdrptent", "rptitem", cash, "stditemnumber", "1001", "stditemname", "Cash", "isleaf", "1", "level", 3,
                "rootcategory", assets, "seccategory", current);
        save(rpt);
        // This first read loads the report and its items, so the read after the delete is served
        // from the cache.
        assertEquals(FSAStandardReportTypeEnum.Balance_Sheet, mgr.getBaseReportModel(id(rpt)).getRptType());
        delete("fsa_stdrpts", rpt);
        FSAStandardReportItemModel item = mgr.getBaseReportModel(id(rpt)).getReportItems().getValue("1001");
        assertEquals("Cash", item.getName());
        // The item's id is that of the report item row, not of the entry row.
        assertEquals(cash.getPkValue(), item.getId());
        assertEquals("1", item.getIsLeaf());
        assertEquals(Integer.valueOf(3), item.getLevel());
        assertEquals(assets.getPkValue(), item.getRootCategory());
        assertEquals(current.getPkValue(), item.getSecCategory());
        // An id never saved gives null rather than an empty model.
        assertNull(mgr.getBaseReportModel(ID.genLongId()));
        // a report saved without a type goes into the cache too
        DynamicObject untyped = save(newObj("fsa_stdrpts", "number", code(), "name", "Draft"));
        // A report saved without rpttype is cached with a null type.
        assertNull(mgr.getBaseReportModel(id(untyped)).getRptType());

        DynamicObject jan = save(newObj("bd_period", "number", "2024-01", "name", "Jan"));
        DynamicObject mar = save(newObj("bd_period", "number", "2024-03", "name", "Mar"));
        DynamicObject ratio = save(newObj("fsa_rptindicators", "number", code(), "name", "Current ratio", "calcformular",
                "[1001] / [2001]", "displayformular", "[Cash] / [Payables]", "description", "Liquidity"));
        DynamicObject schemeDyn = newObj("fsa_rptschema_config", "number", code(), "name", "Liquidity", "startperiod", jan,
                "endperiod", mar);
        addEntry(schemeDyn, "rptindicators", "fbasedataid", ratio);
        save(schemeDyn);
        // The result is dropped; the read only puts the scheme in the cache before its row is
        // deleted.
        mgr.getStdRptAnalysisSchemeCacheService().loadFromCache(id(schemeDyn));
        delete("fsa_rptschema_config", schemeDyn);
        FSAStdRptAnalysisScheme scheme = mgr.getStdRptAnalysisSchemeCacheService().loadFromCache(id(schemeDyn));
        assertEquals("Liquidity", scheme.getName());
        assertEquals("2024-01", scheme.getStartPeriod().getNumber());
        assertEquals("2024-03", scheme.getEndPeriod().getNumber());
        // Indicators are keyed by the indicator's own number.
        assertEquals("Current ratio", scheme.getIndicators().getValue(ratio.getString("number")).getName());
        assertEquals("[1001] / [2001]", scheme.getIndicators().getValue(ratio.getString("number")).getCalcFormular());
        assertEquals("[Cash] / [Payables]", scheme.getIndicators().getValue(ratio.getString("number")).getDisplayFormular());
        assertEquals("Liquidity", scheme.getIndicators().getValue(ratio.getString("number")).getDescription());
        // A scheme rebuilt from its value array keeps its indicator entries.
        assertEquals("Current ratio", new FSAStdRptAnalysisScheme(scheme.getV()).getIndicators().getValue(ratio.getString("number")).getName());
        // The same indicator is also reachable by its id through the report indicator cache
        // service.
        assertEquals("[1001] / [2001]", mgr.getReportIndicatorCacheService().loadFromCache(id(ratio)).getCalcFormular());
    }

    @Test
    public void taskControlConfigByCode() {
        String number = code();
        DynamicObject row = save(newObj("fsa_task_control_config", "number", number, "name", "threads", "value", "4"));
        assertEquals("4", mgr.getFSAConfigModel(number).getValue());
        delete("fsa_task_control_config", row);
        // The getter always reloads (and finds nothing now); the stored copy serves loadFromCache.
        assertNull(mgr.getFSAConfigModel(code()));
        // loadFromCache takes its key as a map with the config number under "number".
        Map<String, Object> param = new HashMap<>();
        param.put("number", number);
        FSAConfigModel cached = mgr.getFSATaskControlConfigCacheService().loadFromCache(param);
        assertEquals("threads", cached.getName());
        assertEquals("4", cached.getValue());
    }

    @Test
    public void dataVersionQueryFilterOfSchemeAndSyncParam() {
        DynamicObject banned = save(newObj("fsa_syncparam", "number", code(), "tablenumber", "t1"));
        DynamicObject plain = save(newObj("fsa_syncparam", "number", code(), "tablenumber", "t2"));
        // The tag is a Base64 serialized filter model with latest version off and versions 5 and 6
        // banned.
        String tag = SerializationUtils.serializeToBase64(new FSADataVersionQueryFilterModel(false, new HashSet<>(Arrays.asList(5L, 6L)), null));
        DynamicObject scheme = newObj("fsa_data_scheme");
        addEntry(scheme, "data_entry", "data_sync_param", banned, "disable_versions_tag", tag);
        // This entry has no tag; its filter is expected to use the latest version.
        addEntry(scheme, "data_entry", "data_sync_param", plain);
        save(scheme);
        assertEquals(new HashSet<>(Arrays.asList(5L, 6L)), mgr.getFSADataVersionQueryFilterModel(id(scheme), id(banned)).getBanVersionSet());
        assertTrue(mgr.getFSADataVersionQueryFilterModel(id(scheme), id(plain)).getUseLatestVersion());
        delete("fsa_data_scheme", scheme);
        // Both banned versions still come back after the scheme is deleted, so they come from the
        // cache.
        assertEquals(2, mgr.getFSADataVersionQueryFilterModel(id(scheme), id(banned)).getBanVersionSet().size());
        // A sync parameter id that is in no entry of the scheme gives null.
        assertNull(mgr.getFSADataVersionQueryFilterModel(id(scheme), ID.genLongId()));

        // Replaces the cached tag for this scheme and sync parameter with one banning only version
        // 9; the next read returns it though the scheme row is gone.
        mgr.getFSADataVersionQueryFilterCacheService().updataFSADataVersionQueryFilterCacheService(id(scheme), id(plain),
                SerializationUtils.serializeToBase64(new FSADataVersionQueryFilterModel(false, Collections.singleton(9L), null)));
        assertEquals(Collections.singleton(9L), mgr.getFSADataVersionQueryFilterModel(id(scheme), id(plain)).getBanVersionSet());
    }

    @Test
    public void syncParamModelById() {
        DynamicObject collection = save(newObj("fsa_data_collection", "number", code(), "name", "GL"));
        DynamicObject syncParamDyn = newObj("fsa_syncparam", "number", code(), "name", "Monthly", "datacollection", collection,
                "datasrctype", "1", "tablenumber", "rpt_t1");
        // The dimension entry is keyed by its dimnumber "entity", and its filter rows by
        // membernumber, E1 and E2.
        DynamicObject entity = addEntry(syncParamDyn, "dimentry", "dimnumber", "entity", "dimname", "Entity", "olddimnumber", "Entity", "filtermode", "1");
        addEntry(entity, "dimfilterentry", "membernumber", "E1", "memberlongnumber", "Entity!E1");
        addEntry(entity, "dimfilterentry", "membernumber", "E2", "memberlongnumber", "Entity!E2");
        save(syncParamDyn);
        // This read caches the model with both filter rows.
        FSASyncParamModel first = mgr.getFSASyncParamModel(id(syncParamDyn));
        assertEquals("Entity!E2", first.getDimEntry().getValue("entity").getDimFilterEntry().getValue("E2").getMemberLongNumber());
        delete("fsa_syncparam", syncParamDyn);
        // Served from the cache, as the row was deleted just before.
        FSASyncParamModel model = mgr.getFSASyncParamModel(id(syncParamDyn));
        assertEquals(2, model.getDimEntry().getValue("entity").getDimFilterEntry().size());
        assertEquals("Entity!E1", model.getDimEntry().getValue("entity").getDimFilterEntry().getValue("E1").getMemberLongNumber());
        // and built again from their value arrays
        assertEquals(2, new FSASyncParamModel(model.getV()).getDimEntry().getValue("entity").getDimFilterEntry().size());
        // A dimension entry rebuilt alone from its own value array also keeps its two filter rows.
        assertEquals(2, new FSASyncParamDimEntryModel(model.getDimEntry().getValue("entity").getV()).getDimFilterEntry().size());
        assertEquals("Monthly", model.getName());
        // The data collection is held as its id.
        assertEquals(collection.getPkValue(), model.getDataCollectionId());
        assertEquals("rpt_t1", model.getTableNumber());
        assertEquals("Entity", model.getDimEntry().getValue("entity").getOldDimNumber());
        assertEquals("1", model.getDimEntry().getValue("entity").getFilterMode());
        // An id never saved gives null.
        assertNull(mgr.getFSASyncParamModel(ID.genLongId()));
    }
}
