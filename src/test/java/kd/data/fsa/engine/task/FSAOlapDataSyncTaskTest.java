/*
 * Runs OLAP data sync tasks against small cubes loaded from CSV text and checks the rows written
 * into generated fsa_ tables. syncParam sets up a data collection and sync parameter for a table,
 * meta turns that into task metadata found by the table number, and run, runGroup and runBuilt
 * each run a task under a new version and read that version's rows back. The tests cover Account
 * members mapped into measure columns under the null flags, members missing from the cube, group
 * sync that enables its version or rolls it back, auto complete over more rows than one write
 * batch, and tasks made with FSAOlapDataSyncTaskBuilder.
 */
package kd.data.fsa.engine.task;

import static kd.data.fsa.TestRows.addEntry;
import static kd.data.fsa.TestRows.newObj;
import static kd.data.fsa.TestRows.save;
import static kd.data.fsa.TestRows.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.olap.dataSources.OlapCube;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.data.disf.enums.FSAStatusEnum;
import kd.data.fsa.common.enums.FSASelectTypeEnum;
import kd.data.fsa.common.enums.FSAWorkTaskTypeEnum;
import kd.data.fsa.model.sync.FSADataSyncTaskDimFilterModel;
import kd.data.fsa.model.sync.FSADataSyncTaskMemberModel;
import kd.data.fsa.model.sync.FSADataSyncTaskParamModel;
import kd.data.fsa.utils.FSASyncTaskLogHelper;

public class FSAOlapDataSyncTaskTest {

    /**
     * One cube name per run, so loads from other runs don't clash.
     */
    private static final String CUBE = "SYNC" + ID.genLongId();

    @BeforeClass
    public static void putCube() throws Exception {
        // E2, A2, M01 has an empty measure for the null cases; E1, A1, M02 = 99 lies outside the
        // Period M01 filter that syncParam sets.
        OlapCube.load(CUBE, new StringReader("Entity,Account,Period,FMONEY\nE1,A1,M01,10\nE1,A2,M01,20\nE2,A1,M01,5\n"
                + "E2,A2,M01,\nE1,A1,M02,99\n"), "FMONEY");
        // The model's number is the cube name, with the olap server and user the tasks connect
        // with.
        save("bcm_model", "number", CUBE, "olapserver", "local", "olapuser", "fsa");
    }

    @Test
    public void oneAndSeveralMeasuresAreWrittenNullsPerFlags() {
        // several measures: one row per entity, Account A1 into cash, A2 into bank; E2's null bank
        // is 0 unless nulls are allowed
        String table = syncParam("E1,E2", "A1", "A2");
        // Neither flag set: E2's empty bank is written as 0.
        Map<String, String> rows = run(table, false, false);
        assertEquals("{E1=10/20, E2=5/0}", rows.toString());
        assertEquals("{E1=10/20, E2=5/null}", run(table, true, false).toString());
        assertEquals("{E1=10/20, E2=5/null}", run(table, false, true).toString());
        // one measure
        assertEquals("{E1=10/null, E2=5/null}", run(syncParam("E1,E2", "A1"), false, false).toString());
        try {
            // E8 and E9 are not in the cube, so the task is expected to throw a KDBizException
            // naming the Entity dimension.
            run(syncParam("E8,E9", "A1"), false, false);
            throw new AssertionError("invalid members were taken");
        } catch (KDBizException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Entity 维度所选择的成员均无效"));
        }
    }

    @Test
    public void groupSyncEnablesItsVersionOrRollsItBack() throws InterruptedException {
        String table = syncParam("E1,E2", "A1");
        // A cube that exists gives SUCCESS and the rows; a missing cube gives FAILURE and no rows
        // left for the version.
        Map<String, String> rows = runGroup(table, CUBE, FSAStatusEnum.SUCCESS);
        assertEquals("{E1=10/null, E2=5/null}", rows.toString());
        assertEquals("{}", runGroup(table, "NOCUBE" + ID.genLongId(), FSAStatusEnum.FAILURE).toString());
    }

    @Test
    public void autoCompleteWritesTheVersionAndEveryBatch() throws Exception {
        // several measures
        assertEquals("{E1=10/20, E2=5/0}", run(autoComplete(syncParam("E1,E2", "A1", "A2")), false, false).toString());
        // one measure, more rows than one write batch (1500)
        StringBuilder cube = new StringBuilder("Entity,Account,Period,FMONEY\n");
        StringBuilder entities = new StringBuilder();
        // 1501 entities E0 to E1500 is one row past a batch of 1500, so a second write batch is
        // needed.
        for (int i = 0; i < 1501; i++) {
            cube.append('E').append(i).append(",A1,M01,1\n");
            // Commas go only between names, giving "E0,E1,...,E1500".
            entities.append(i > 0 ? ",E" : "E").append(i);
        }
        String cubeName = "AUTO" + ID.genLongId();
        OlapCube.load(cubeName, new StringReader(cube.toString()), "FMONEY");
        save("bcm_model", "number", cubeName, "olapserver", "local", "olapuser", "fsa");
        String table = autoComplete(syncParam(entities.toString(), "A1"));
        long version = ID.genLongId();
        FSAWorkTaskFactory.createFSAWorkTask(FSAWorkTaskTypeEnum.BCM_OLAP_Data_Sync_Task.getValue(),
                meta(table, false, false, version, cubeName), false).call();
        // One row per entity, 1501 in all.
        assertEquals(1501, rows(table, version).size());
    }

    private static String autoComplete(String table) {
        // meta finds the sync parameter by table number only, so the version 0 and cube given here
        // play no part.
        DynamicObject param = BusinessDataServiceHelper.loadSingle(meta(table, false, false, 0L, CUBE).getSyncParamId(), "fsa_syncparam");
        param.set("autocomplete", true);
        save(param);
        return table;
    }

    @Test
    public void builtWithoutTransformMappingReadsFMONEYAndAnEmptiedDimensionIsNotFiltered() {
        // the measure into fmoney where the table has it, else left out; Period reset: both periods
        assertEquals("[E1/M01/10, E1/M02/99]", runBuilt("fmoney", "decimal").toString());
        // Without an fmoney field the measure is left out, and the rows show null.
        assertEquals("[E1/M01/null, E1/M02/null]", runBuilt().toString());
    }

    private static List<String> runBuilt(String... measureField) {
        String table = String.valueOf(ID.genLongId());
        // The measure field is appended only when given, so one table has fmoney and the other
        // does not.
        List<String> fields = new ArrayList<>(Arrays.asList("version", "long", "entity", "text", "period", "text", "datasourcetype", "text"));
        fields.addAll(Arrays.asList(measureField));
        table(table, fields.toArray(new String[0]));
        FSAOlapDataSyncTaskBuilder builder = new FSAOlapDataSyncTaskBuilder("fsa_" + table);
        builder.setNeedTransformField(false);
        builder.addDimensionFilters("Entity", "E1");
        builder.addDimensionFilters("Account", "A1");
        builder.addDimensionFilters("Period", "M01");
        // Resetting Period drops its M01 filter, so both M01 (10) and M02 (99) of E1 and A1 come
        // back.
        builder.resetDimensionFilters("Period");
        builder.addSelectDimensions(FSASelectTypeEnum.TRANS_TYPE.getIntCode(), Arrays.asList("Account"));
        builder.addSelectDimensions(FSASelectTypeEnum.CHANGE_ROWKEY_TYPE.getIntCode(), "Entity", "Period");
        // Maps the cube's dimension names to the table's lower-case fields.
        builder.addOriginalDimNumberMap("Entity", "entity");
        builder.addOriginalDimNumberMap("Period", "period");
        long version = ID.genLongId();
        Map<String, Object> param = new HashMap<>();
        param.put("modelNumber", CUBE);
        param.put("version", version);
        param.put("datasynctask", ID.genLongId());
        param.put("allowdimnull", true);
        param.put("ignoredimnull", false);
        builder.build(param).call();
        List<String> rows = new ArrayList<>();
        // Sorted by period so M01 comes first; without fmoney the version column is selected
        // instead and the measure prints as null.
        for (DynamicObject row : QueryServiceHelper.query("fsa_" + table, String.join(",", "entity", "period", measureField.length > 0 ? "fmoney" : "version"),
                new QFilter("version", "=", version).toArray(), "period")) {
            rows.add(row.getString("entity") + "/" + row.getString("period") + "/" + (measureField.length > 0 ? plain(row.get("fmoney")) : null));
        }
        return rows;
    }

    /** Runs the group sync; then the version's status, log and task status, and the rows left of the version. */
    private static Map<String, String> runGroup(String table, String cube, FSAStatusEnum expected) throws InterruptedException {
        long version = ID.genLongId();
        FSAWorkTaskMeta meta = meta(table, false, false, version, cube);
        // A sync task of the group type is created for this version, and its id goes into the meta
        // so the task updates that record.
        Long taskId = FSASyncTaskLogHelper.createSyncTask(meta.getSyncParamId(), String.valueOf(version),
                FSAWorkTaskTypeEnum.BCM_OLAP_GROUP_Data_Sync_Task);
        meta.setTaskId(taskId);
        if (expected == FSAStatusEnum.FAILURE) {
            // This row must be gone after the failed run for the result to be empty.
            save("fsa_" + table, "version", version, "entity", "E9"); // as if written before the failure
        }
        FSAWorkTaskFactory.createFSAWorkTask(FSAWorkTaskTypeEnum.BCM_OLAP_GROUP_Data_Sync_Task.getValue(), meta).call();
        // The sync task record and its log are both expected to carry the expected status.
        assertEquals(expected.getCodeString(), BusinessDataServiceHelper.loadSingle(taskId, "fsa_rptdata_synctask").getString("status"));
        assertEquals(expected.getCodeString(), QueryServiceHelper.queryOne("fsa_rptdata_synclog", "status",
                new QFilter("datasynctask", "=", taskId).toArray()).getString("status"));
        QFilter ofVersion = new QFilter("version", "=", version);
        DynamicObject versionRecord = QueryServiceHelper.queryOne("fsa_dataversion", "status", ofVersion.toArray());
        if (expected == FSAStatusEnum.SUCCESS) {
            // On success the version record is expected to be enabled.
            assertEquals(FSAStatusEnum.ENABLE.getCodeString(), versionRecord.getString("status"));
        }
        // On failure waits up to 50 times 100 ms, 5 seconds in all, while the version record still
        // exists, before reading rows.
        for (int i = 0; i < 50 && expected == FSAStatusEnum.FAILURE && QueryServiceHelper.exists("fsa_dataversion", ofVersion.toArray()); i++) {
            Thread.sleep(100);
        }
        return rows(table, version);
    }

    private static Map<String, String> run(String table, boolean allowNull, boolean ignoreNull) {
        long version = ID.genLongId();
        FSAWorkTaskMeta meta = meta(table, allowNull, ignoreNull, version, CUBE);
        FSAWorkTaskFactory.createFSAWorkTask(FSAWorkTaskTypeEnum.BCM_OLAP_Data_Sync_Task.getValue(), meta, false).call();
        return rows(table, version);
    }

    private static Map<String, String> rows(String table, long version) {
        Map<String, String> rows = new TreeMap<>();
        // Rows keyed by entity in a sorted map, each value cash/bank, with a null printed as
        // "null".
        for (DynamicObject row : QueryServiceHelper.query("fsa_" + table, "entity,cash,bank",
                new QFilter("version", "=", version).toArray())) {
            rows.put(row.getString("entity"), plain(row.get("cash")) + "/" + plain(row.get("bank")));
        }
        return rows;
    }

    private static String plain(Object value) {
        // stripTrailingZeros and toPlainString make 10.00 read "10"; null stays null.
        return value == null ? null : ((BigDecimal) value).stripTrailingZeros().toPlainString();
    }

    static FSAWorkTaskMeta meta(String table, boolean allowNull, boolean ignoreNull, long version, String cube) {
        // The sync parameter is found by its table number; its first dimension entry, Entity as
        // syncParam adds it, gives the members, each number used twice.
        DynamicObject param = QueryServiceHelper.queryOne("fsa_syncparam", "id", new QFilter("tablenumber", "=", table).toArray());
        List<FSADataSyncTaskMemberModel> members = new ArrayList<>();
        for (DynamicObject m : BusinessDataServiceHelper.loadSingle(param.get("id"), "fsa_syncparam")
                .getDynamicObjectCollection("dimentry").get(0).getDynamicObjectCollection("dimfilterentry")) {
            members.add(new FSADataSyncTaskMemberModel(m.getString("membernumber"), m.getString("membernumber")));
        }
        // Only the Entity members go into the task detail as JSON; the cube number set on it
        // decides which cube is read, which lets runGroup point at a missing cube.
        FSADataSyncTaskParamModel detail = new FSADataSyncTaskParamModel("1", Arrays.asList(
                new FSADataSyncTaskDimFilterModel("Entity", "Entity", "Entity", "1", members)));
        detail.setModelNumber(cube);
        // The meta always carries the group sync type and a fresh task id; the caller picks the
        // task type in the factory, and runGroup sets a real task id.
        return new FSAWorkTaskMeta(null, ID.genLongId(), "k", ID.genLongId(), param.getLong("id"),
                FSAWorkTaskTypeEnum.BCM_OLAP_GROUP_Data_Sync_Task, JSON.toJSONString(detail), false, table, allowNull, ignoreNull, version);
    }

    /** A data collection (Entity; Account members as measures cash, bank) and its sync param on Period M01. */
    static String syncParam(String entities, String... accounts) {
        String table = String.valueOf(ID.genLongId());
        table(table, "version", "long", "del", "long", "entity", "text", "datasourcetype", "text", "cash", "decimal", "bank", "decimal");

        // An empty JSON tag, so no model id is given.
        DynamicObject collection = newObj("fsa_data_collection", "paramsrc_tag", "{}");
        addEntry(collection, "dataentryentity", "dimtype", "1", "dimnumber", "entity", "srcnumber", "Entity");
        String[] measures = {"cash", "bank"};
        for (int i = 0; i < accounts.length; i++) {
            // Each account gets a combination id that ties a measure column, cash for the first
            // and bank for the second, to that Account member.
            long comb = ID.genLongId();
            addEntry(collection, "dataentryentity", "dimtype", "2", "dimnumber", measures[i], "dimid", comb);
            DynamicObject combo = addEntry(collection, "datacolcombfields", "combinationid", comb);
            addEntry(combo, "datacolcombmappings", "srcfieldnumber", "Account", "srcfieldmemnumber", accounts[i]);
        }
        save(collection);

        // The source type code is "21".
        DynamicObject param = newObj("fsa_syncparam", "datacollection", collection.getPkValue(), "tablenumber", table, "datasrctype", "21");
        DynamicObject entity = addEntry(param, "dimentry", "dimnumber", "entity", "olddimnumber", "Entity", "filtermode", "1");
        for (String member : entities.split(",")) {
            addEntry(entity, "dimfilterentry", "membernumber", member);
        }
        // Period uses filter mode "3" with M01 only, while Entity lists its members with mode "1".
        DynamicObject period = addEntry(param, "dimentry", "dimnumber", "period", "olddimnumber", "Period", "filtermode", "3");
        addEntry(period, "dimfilterentry", "membernumber", "M01");
        save(param);
        return table;
    }
}
