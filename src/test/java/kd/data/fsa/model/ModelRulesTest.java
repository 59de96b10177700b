/*
 * Checks that the FSA model classes keep their data through serialization and that their lookup
 * rules hold. Config and report models are round-tripped through fastjson, through Base64 and
 * through their positional "v" arrays. File, mapping, version-filter and combination models are
 * round-tripped with null or empty parts. A union-find model is driven through merges in which one
 * element is refused, and enum code parsing is checked for padded, numeric, malformed and unknown
 * codes. Each test builds its own objects, so no test depends on another's state or on run order.
 */
package kd.data.fsa.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.data.disf.utils.IDataJsonUtil;
import kd.data.fsa.common.enums.FSAStandardReportTypeEnum;
import kd.data.fsa.common.enums.FSAWorkTaskTypeEnum;
import kd.data.fsa.model.file.FSAFieldMappingWithTimePatternModel;
import kd.data.fsa.model.file.FSAFileInfoModel;
import kd.data.fsa.model.gdt.CombFiledModel;
import kd.data.fsa.model.rpt.config.FSAStandardReportItemModel;
import kd.data.fsa.model.rpt.config.FSAStandardReportModel;
import kd.data.fsa.model.rpt.config.gl.FSABaseGLReportModel;
import kd.data.fsa.model.rpt.config.gl.FSAGLBalanceSheetReportModel;
import kd.data.fsa.model.rpt.config.gl.FSAGLBaseReportItemModel;
import kd.data.fsa.model.version.FSADataVersionQueryFilterModel;

public class ModelRulesTest {

    @Test
    public void configModelsRoundTripAsJsonAndAsBase64() {
        FSAConfigModel model = new FSAConfigModel("max_helper_threadcnt", "threads", "4");
        String json = JSON.toJSONString(model);
        // The model serializes as one positional array under "v", so this expected text fixes both
        // the key and the order of the three constructor arguments.
        assertEquals("{\"v\":[\"max_helper_threadcnt\",\"threads\",\"4\"]}", json);
        assertEquals("4", JSON.parseObject(json, FSAConfigModel.class).getValue());
        // The Base64 path gives back an untyped object that has to be cast; the second constructor
        // argument comes back as the name.
        assertEquals("threads", ((FSAConfigModel) IDataJsonUtil.deSerializeFromBase64(IDataJsonUtil.serializeToBase64(model))).getName());

        FSAStandardReportModel report = new FSAStandardReportModel(9L, "BS", "Balance sheet");
        // The type is set after construction, so the JSON round trip must carry the enum as well
        // as the constructor fields.
        report.setRptType(FSAStandardReportTypeEnum.Cash_Flow);
        // Items are looked up by "1001", which appears twice among the arguments; the leaf flag
        // "1" and the trailing 6L are read back below.
        report.getReportItems().add(new FSAStandardReportItemModel(11L, 1L, "1", "Cash", "1001", 1, 1, 3, "1001", "0", 5L, 6L));
        FSAStandardReportModel copy = JSON.parseObject(JSON.toJSONString(report), FSAStandardReportModel.class);
        assertEquals(FSAStandardReportTypeEnum.Cash_Flow, copy.getRptType());
        FSAStandardReportItemModel item = copy.getReportItems().getValue("1001");
        assertEquals("Cash", item.getName());
        assertEquals("1", item.getIsLeaf());
        assertEquals(Long.valueOf(6), item.getSecCategory());
        // Rebuilding from getV() restores the items from the positional array alone, with no JSON
        // text in between.
        assertEquals("Cash", new FSAStandardReportModel(report.getV()).getReportItems().getValue("1001").getName());
        FSABaseGLReportModel gl = new FSABaseGLReportModel(FSAStandardReportTypeEnum.Income_Statement, 9L, null, null);
        gl.getReportItems().add(new FSAGLBaseReportItemModel(11L, "6001", "Revenue"));
        assertEquals("Revenue", new FSABaseGLReportModel(gl.getV()).getReportItems().getValue("6001").getName());
        // Equity items live in their own collection, and the positional rebuild must restore that
        // collection too.
        FSAGLBalanceSheetReportModel balance = new FSAGLBalanceSheetReportModel(FSAStandardReportTypeEnum.Balance_Sheet, 9L, null, null);
        balance.getEquityReportItems().add(new FSAGLBaseReportItemModel(12L, "4001", "Capital"));
        assertEquals("Capital", new FSAGLBalanceSheetReportModel(balance.getV()).getEquityReportItems().getValue("4001").getName());
    }

    @Test
    public void modelsRoundTripAsJsonWithUnsetOrEmptyParts() {
        // A model whose list was never set still has a null list after the round trip, not an
        // empty one.
        assertNull(JSON.parseObject(JSON.toJSONString(new FSAFileInfoModel()), FSAFileInfoModel.class).getSheetNameList());
        assertNull(JSON.parseObject(JSON.toJSONString(new FSAFieldMappingWithTimePatternModel("2", null)),
                FSAFieldMappingWithTimePatternModel.class).getFieldMappingModelList());
        // An empty ban set comes back empty rather than null, so null and empty stay distinct
        // through JSON.
        assertEquals(Collections.emptySet(), JSON.parseObject(JSON.toJSONString(new FSADataVersionQueryFilterModel(false,
                Collections.emptySet(), null)), FSADataVersionQueryFilterModel.class).getBanVersionSet());
        // A null fourth argument does not stop the combination id 7 from surviving.
        CombFiledModel comb = new CombFiledModel(1L, "Organization", "org", null, 7L);
        assertEquals(Long.valueOf(7), JSON.parseObject(JSON.toJSONString(comb), CombFiledModel.class).getCombinationId());
    }

    @Test
    public void unionFindMergesBySizeAndKeepsRefusedPairsApart() {
        // This subclass refuses any union that touches "x", so "x" always stays a set of its own.
        UnionFindSetModel<String> sets = new UnionFindSetModel<String>(Arrays.asList("a", "b", "c", "d", "x")) {
            @Override
            public boolean checkElementCanBeUnion(Element<String> a, Element<String> b) {
                return !"x".equals(a.value) && !"x".equals(b.value);
            }
        };
        assertTrue(sets.union("a", "b"));
        assertTrue(sets.union("c", "d"));
        // Five singletons, after two merges: {a,b}, {c,d} and {x}, which makes 3.
        assertEquals(3, sets.sets());
        assertTrue(sets.union("c", "a"));
        // b and d already share a root after c joined a, so union reports false and changes
        // nothing.
        assertFalse(sets.union("b", "d"));
        assertFalse(sets.union("a", "x"));
        // The refused union leaves the count at 2: {a,b,c,d} and {x}.
        assertEquals(2, sets.sets());
        // Members merged through different calls end up with the same root element.
        assertEquals(sets.findFather(sets.elementMap.get("d")), sets.findFather(sets.elementMap.get("b")));
    }

    @Test
    public void enumCodesParse() {
        // Surrounding spaces are trimmed before the code is matched.
        assertEquals(FSAWorkTaskTypeEnum.BCM_OLAP_GROUP_Data_Sync_Task, FSAWorkTaskTypeEnum.parseEnum(" 21 "));
        assertEquals(FSAWorkTaskTypeEnum.Insert_DataVersionTask, FSAWorkTaskTypeEnum.parseEnum(103));
        // A code that is not a plain integer gives null rather than an exception, and so does an
        // unknown code such as 24.
        assertNull(FSAWorkTaskTypeEnum.parseEnum("2.0"));
        assertNull(FSAWorkTaskTypeEnum.parseEnum("24"));
        // GL codes parse both from a literal code and from the code an enum constant reports.
        assertEquals(FSAStandardReportTypeEnum.Balance_Sheet, FSAStandardReportTypeEnum.parseGLReportType("GL_BalanceSheet"));
        assertEquals(FSAStandardReportTypeEnum.Income_Statement,
                FSAStandardReportTypeEnum.parseGLReportType(FSAStandardReportTypeEnum.Income_Statement.getGLReportTypeCode()));
        // Code "2" maps to the entity name, and the entity name maps back to the same constant.
        assertEquals("fsa_rptcashflow", FSAStandardReportTypeEnum.getEntity("2"));
        assertEquals(FSAStandardReportTypeEnum.Cash_Flow, FSAStandardReportTypeEnum.getEnumByEntityName("fsa_rptcashflow"));
        assertNull(FSAStandardReportTypeEnum.getEnum("7"));
    }
}
