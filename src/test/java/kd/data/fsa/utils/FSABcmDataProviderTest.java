/*
 * Tests the BCM lookups against one model saved once for the class: an Entity tree in which member
 * E11 appears under both E1 and E2, and a flat Account dimension. The tests cover member loading
 * with path keys and parents, template loading that derives dimension roles and merges regions,
 * connection details read from the model row, a JSON-surviving dimension lookup, and the
 * number-to-name maps used for previews. The cube name is made unique for each run, and one test
 * loads that cube's data before opening a connection to it.
 */
package kd.data.fsa.utils;

import static kd.data.fsa.TestRows.addEntry;
import static kd.data.fsa.TestRows.member;
import static kd.data.fsa.TestRows.save;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.olap.dataSources.DistinctSelectCommandInfo;
import kd.bos.olap.dataSources.OlapCommand;
import kd.bos.olap.dataSources.OlapConnection;
import kd.bos.olap.dataSources.OlapCube;
import kd.bos.olap.dataSources.OlapDataReader;
import kd.bos.olap.metadata.StringMetadataBuilder;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.data.fsa.olap.OlapConnectionInformation;
import kd.data.fsa.olap.OlapDimensionLookupMetaInfo;
import kd.data.fsa.olap.OlapServerDimMemberMetaInfo;
import kd.data.fsa.olap.OlapServerDimemsionMetaInfo;
import kd.data.fsa.olap.Template;
import kd.data.fsa.olap.TmplDimPosition;

public class FSABcmDataProviderTest {

    private static final String CUBE = "CUBE" + ID.genLongId();
    /**
     * The ids of the saved rows, kept so that the tests can compare parent links and lookup
     * output.
     */
    private static long model, e1, e11, e2, e11shared, a1;

    /** A model of the cube with an Entity tree (E11 also shared under E2) and a flat Account. */
    @BeforeClass
    public static void putModel() {
        model = save("bcm_model", "number", CUBE, "olapserver", "olap-a", "olapuser", "fsa", "olappassword", "secret");
        long entityDim = save("bcm_dimension", "number", "Entity", "model", model);
        // A parent of 0L marks a top member; the extra pairs are field name and value.
        long entity = member("Entity", entityDim, 0L, "name", "Entity");
        e1 = member("E1", entityDim, entity, "name", "East");
        e11 = member("E11", entityDim, e1, "name", "Shop");
        e2 = member("E2", entityDim, entity, "name", "West");
        // A second E11 under E2 with storage type "3", so the same number appears on two tree
        // paths.
        e11shared = member("E11", entityDim, e2, "name", "Shop", "storagetype", "3");
        long accountDim = save("bcm_dimension", "number", "Account", "model", model);
        a1 = member("A1", accountDim, 0L, "name", "Cash");
        member("A2", accountDim, 0L, "name", "Bank");
    }

    @Test
    public void dimensionMembersComeWithTheirTree() {
        assertTrue(FSABcmDataProvider.exitMoudleId(model));
        // An id that no model row has gives false.
        assertFalse(FSABcmDataProvider.exitMoudleId(ID.genLongId()));
        OlapServerDimemsionMetaInfo dim = FSABcmDataProvider.loadModuleDimensionMeta(model, "Entity");
        Map<String, OlapServerDimMemberMetaInfo> members = FSABcmDataProvider.loadDimensionMembers(model, null,
                dim.getDimEntityName(), dim.getId());
        // Keys are the member numbers along the path from the root, joined with "!", in tree
        // order; the two E11 rows get different keys.
        assertEquals(Arrays.asList("Entity", "Entity!E1", "Entity!E1!E11", "Entity!E2", "Entity!E2!E11"),
                Arrays.asList(members.keySet().toArray()));
        assertEquals(Long.valueOf(e1), members.get("Entity!E1!E11").getParent());
        assertEquals("3", members.get("Entity!E2!E11").getStorageType());
        assertEquals("E1", FSABcmDataProvider.loadDimensionMembersTopOne(model, null, dim.getDimEntityName(), dim.getId(),
                "Entity").getNumber());
        // A dimension the model does not have gives null, not an exception.
        assertNull(FSABcmDataProvider.loadModuleDimensionMeta(model, "Period"));
    }

    @Test
    public void templateGivesDimensionRolesAndMergesThreeRegions() {
        long template = save("bcm_template", "number", "T" + ID.genLongId(), "model", model);
        DynamicObject obj = BusinessDataServiceHelper.loadSingle(template, "bcm_template");
        // R2 and R3 differ in Entity only; merged, they differ from R1 in Account only.
        Object[][] rows = {{"", 1, "Scenario", 5L}, {"", 2, "Year", 7L}, {"R1", 4, "Account", 1L}, {"R1", 3, "Entity", 8L},
                {"R1", 3, "Entity", 9L}, {"R2", 4, "Account", 2L}, {"R2", 3, "Entity", 8L}, {"R3", 4, "Account", 2L},
                {"R3", 3, "Entity", 9L}};
        for (Object[] row : rows) {
            addEntry(obj, "entryentity", "area", row[0], "dimtype", row[1], "dimnumber", row[2], "member", row[3]);
        }
        save(obj);

        Template loaded = FSABcmDataProvider.loadDimMemberFromTemplate(template);
        Map<String, Integer> roles = loaded.getDimTypeIndex();
        // Each dimension's role comes from the type given in its rows.
        assertEquals(Arrays.asList(1, 2, 3, 4), Arrays.asList(roles.get("Scenario"), roles.get("Year"), roles.get("Entity"),
                roles.get("Account")));
        List<TmplDimPosition> regions = loaded.getTmplDimPositions();
        assertEquals(1, regions.size());
        // Account, type 4, ends up among the column dimensions and Entity, type 3, among the row
        // dimensions; after both merges they hold members 1, 2 and 8, 9.
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), new HashSet<>(regions.get(0).getColDim().get("Account")));
        assertEquals(new HashSet<>(Arrays.asList(8, 9)), new HashSet<>(regions.get(0).getRowDim().get("Entity")));
    }

    @Test
    public void templateKeepsRegionsOfOtherDimensionsApart() {
        long template = save("bcm_template", "number", "T" + ID.genLongId(), "model", model);
        DynamicObject obj = BusinessDataServiceHelper.loadSingle(template, "bcm_template");
        // R1 has a Currency row dimension that R2 lacks.
        Object[][] rows = {{"R1", 4, "Account", 1L}, {"R1", 3, "Entity", 8L}, {"R1", 3, "Currency", 6L}, {"R2", 4, "Account", 2L},
                {"R2", 3, "Entity", 8L}};
        for (Object[] row : rows) {
            addEntry(obj, "entryentity", "area", row[0], "dimtype", row[1], "dimnumber", row[2], "member", row[3]);
        }
        save(obj);

        List<TmplDimPosition> regions = FSABcmDataProvider.loadDimMemberFromTemplate(template).getTmplDimPositions();
        // Regions whose dimension sets differ are not merged, even though Account and Entity alone
        // would allow it.
        assertEquals(2, regions.size());
        // Row dimensions keep the order of the template entries.
        assertEquals(Arrays.asList("Entity", "Currency"), Arrays.asList(regions.get(0).getRowDim().keySet().toArray()));
    }

    @Test
    public void connectionInformationOpensTheCube() throws Exception {
        // The second row has an empty value, yet the distinct select still returns E11 first.
        OlapCube.load(CUBE, new StringReader("Entity,Account,FMONEY\nE11,A1,10\nE1,A2,\n"), "FMONEY");
        OlapConnectionInformation info = FSABcmDataProvider.getOlapConnectionInformation(CUBE);
        // User name and password come from the fields saved on the model row.
        assertEquals("fsa", info.getUsername());
        assertEquals("secret", info.getPassword());
        // The overload takes the address from its argument rather than from the model row.
        assertEquals("olap-b", FSABcmDataProvider.getOlapConnectionInformation(CUBE, "olap-b").getAddress());

        OlapConnection conn = new OlapConnection(info.getConnectSerial());
        conn.Open();
        DistinctSelectCommandInfo select = new DistinctSelectCommandInfo();
        select.addDims("Entity");
        OlapDataReader reader = new OlapCommand(conn, select).executeReader(StringMetadataBuilder.INSTANCE);
        Object[] row = new Object[1];
        assertTrue(reader.next());
        reader.getValues(row);
        assertEquals("E11", row[0]);
    }

    @Test
    public void dimensionLookupGivesTreeRowsAndNamesAndSurvivesJson() {
        // Entity is asked for with tree rows and Account only for names, limited to member A1.
        OlapDimensionLookupMetaInfo lookup = FSABcmDataProvider.loadModuleDimensionMetas(model, new String[] {"Entity"},
                new String[] {"Account"}, null, Collections.singletonMap("Account", Collections.singleton(a1)));
        // As the lookup cache keeps it: as JSON text, read back.
        OlapDimensionLookupMetaInfo cached = JSON.parseObject(JSON.toJSONString(lookup), OlapDimensionLookupMetaInfo.class);
        for (OlapDimensionLookupMetaInfo meta : Arrays.asList(lookup, cached)) {
            // The lookup at index 0 gives one row per E11 member: its id, its parent's id and its
            // name, as strings.
            assertArrayEquals(new Object[][] {{String.valueOf(e11), String.valueOf(e1), "Shop"},
                    {String.valueOf(e11shared), String.valueOf(e2), "Shop"}}, meta.convert(0, "E11"));
            assertEquals("Cash", meta.convert(1, "A1")[0][0]);
            // A2 is outside the Account member filter, so its lookup gives null.
            assertNull(meta.convert(1, "A2"));
            assertEquals(2, meta.getCategoryCnt(0));
            assertEquals(1, meta.getCategoryCnt(1));
        }
    }

    @Test
    public void previewNamesTheMembersOfItsDimensions() {
        // The map is keyed by dimension, then by member number, and gives names.
        Map<String, Map<String, String>> names = FSAPreviewDataHelper.numberMappingNameMap(
                Collections.singletonMap("moduleId", model), new String[] {"Entity", "Account"});
        assertEquals("Shop", names.get("Entity").get("E11"));
        assertEquals("Bank", names.get("Account").get("A2"));
        // The root is included, and E11 appears once although it has two rows.
        assertEquals(new HashSet<>(Arrays.asList("Entity", "E1", "E11", "E2")), names.get("Entity").keySet());
    }
}
