/*
 * Tests that tasks built by the work-task factory, run against a freshly saved sync parameter and
 * its generated data table, create and drop tables, move data versions through their statuses,
 * mark and delete or restore rows, import uploaded files, and record task logs and statuses. Each
 * test first builds a data collection and sync parameter through syncParam and creates the table
 * "t" plus the parameter id, whose entity is "fsa_" plus that name. It then builds an
 * FSAWorkTaskMeta and calls the task. uploadMeta points the file directory at the shared temporary
 * folder, and poll waits for outcomes that may land after call returns.
 */
package kd.data.fsa.engine.task;

import static kd.data.fsa.TestRows.addEntry;
import static kd.data.fsa.TestRows.newObj;
import static kd.data.fsa.TestRows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.data.disf.enums.FSAStatusEnum;
import kd.data.disf.task.IDataAbstractWorkTask;
import kd.data.disf.task.IFinallyTask;
import kd.data.disf.task.TaskGroupCondition;
import kd.data.disf.task.status.IDataSimpleWorkTaskStatisticStatus;
import kd.data.fsa.common.enums.FSAWorkTaskTypeEnum;
import kd.data.fsa.engine.task.common.FSADataSequenceWorkTaskGroup;
import kd.data.fsa.model.file.FSAFieldMappingModel;
import kd.data.fsa.model.file.FSAFieldMappingWithTimePatternModel;
import kd.data.fsa.model.file.FSAFileInfoModel;
import kd.data.fsa.model.sync.FSADataSyncTaskDimFilterModel;
import kd.data.fsa.model.sync.FSADataSyncTaskMemberModel;
import kd.data.fsa.model.sync.FSADataSyncTaskParamModel;
import kd.data.fsa.utils.FSADataversionUtils;
import kd.data.fsa.utils.FSARptDataSyncTaskUtils;
import kd.data.fsa.utils.FSASyncTaskLogHelper;
import kd.data.fsa.utils.FSATableUtil;

public class FSAWorkTaskFactoryTest {

    /**
     * One folder for the whole class; each upload is written under tempfile/fsa/<id> inside it.
     */
    @ClassRule
    public static final TemporaryFolder DIR = new TemporaryFolder();

    /**
     * A header line and two data rows with CRLF endings, matching the title row 1 and data count 2
     * that uploadMeta declares.
     */
    private static final String CSV = "org,amount\r\nA,1.5\r\nB,2\r\n";

    private static final FSAWorkTaskTypeEnum CREATE = FSAWorkTaskTypeEnum.Create_Table_Task;

    @Test
    public void createTableForSyncParamRefuseVersionDimensionAndDropWithVersions() {
        // Pairs of dimension number and type; bizdate has type "0", so syncParam gives it data
        // type "4".
        long param = syncParam("org", "1", "amount", "2", "bizdate", "0");
        String table = "t" + param;
        assertTrue(FSATableUtil.createOrDropTable(param, CREATE, table, "data", false));
        assertTrue(EntityMetadataCache.contains("fsa_" + table));
        // The row sets neither bizdate nor datasourcetype, yet the test expects datasourcetype to
        // read back as "0" after creation.
        save("fsa_" + table, "org", "A", "amount", 12.5, "version", 7L);
        DynamicObject saved = QueryServiceHelper.queryOne("fsa_" + table, "org,amount,bizdate,datasourcetype",
            new QFilter("version", "=", 7L).toArray());
        assertEquals("A", saved.getString("org"));
        // compareTo rather than equals, so a stored scale such as 12.50 still matches 12.5.
        assertEquals(0, saved.getBigDecimal("amount").compareTo(new BigDecimal("12.5")));
        assertEquals("0", saved.getString("datasourcetype"));

        // A dimension numbered "Version" makes creation return false and leaves no entity
        // registered.
        long refused = syncParam("Version", "1");
        assertFalse(FSATableUtil.createOrDropTable(refused, CREATE, "t" + refused, "data", false));
        assertFalse(EntityMetadataCache.contains("fsa_t" + refused));

        // Registers version 7 against this parameter so the drop below can be seen to remove the
        // parameter's version records.
        FSADataversionUtils.insertDb(7L, "fsa_" + table, "0", param, null);
        assertTrue(FSATableUtil.createOrDropTable(param, FSAWorkTaskTypeEnum.Drop_Table_Task, table, "data", false));
        assertFalse(EntityMetadataCache.contains("fsa_" + table));
        assertTrue(FSADataversionUtils.getInfoBySyncParamId(param).isEmpty());
    }

    @Test
    public void versionIsInsertedNewAndEnabledOrRolledBackByAFailedGroupWithItsRowsCleaned() {
        long param = syncParam("org", "1");
        String table = "t" + param;
        FSATableUtil.createOrDropTable(param, CREATE, table, "data", false);
        FSAWorkTaskMeta meta = versionMeta(param, table);
        // Type 103 returns the meta's version and records it as NEW; type 102 then turns that same
        // record to ENABLE.
        assertEquals(meta.getVersion(), FSAWorkTaskFactory.createFSAWorkTask(103, meta, false).call());
        assertEquals(FSAStatusEnum.NEW.getCodeString(), status(param, meta.getVersion()));
        FSAWorkTaskFactory.createFSAWorkTask(102, meta, false).call();
        assertEquals(FSAStatusEnum.ENABLE.getCodeString(), status(param, meta.getVersion()));

        // the group as the factory builds it for an import, with an import that saves a row and fails
        FSAWorkTaskMeta failed = versionMeta(param, table);
        // Group built as the factory does for an import: version insert first, then the import,
        // with the enable task as its ending task.
        FSADataSequenceWorkTaskGroup group = new FSADataSequenceWorkTaskGroup(failed.getTaskId(), failed.getVersion(), null);
        group.addSubTask(FSAWorkTaskFactory.createFSAWorkTask(103, failed, false));
        group.addSubTask(new IDataAbstractWorkTask<Object>("import") {
            @Override
            protected Object doTaskJob() {
                // Saves a row under the failing version before throwing, so the test can check
                // that the rollback deletes it.
                save("fsa_" + table, "version", failed.getVersion());
                throw new KDBizException("import failed");
            }
        });
        group.setEndingTask((IFinallyTask) FSAWorkTaskFactory.createFSAWorkTask(102, failed, false));
        group.call();
        // After the failed import the version record is gone rather than enabled; this is polled
        // because the removal may finish after call returns.
        poll(() -> status(param, failed.getVersion()) == null);
        assertFalse(QueryServiceHelper.exists("fsa_" + table, new QFilter("version", "=", failed.getVersion()).toArray()));
        // The rollback touches only its own version: the version enabled earlier stays ENABLE.
        assertEquals(FSAStatusEnum.ENABLE.getCodeString(), status(param, meta.getVersion()));
    }

    @Test
    public void rowsMarkedForDeleteThenDeleted() {
        // Two type-1 dimensions whose source numbers are src_org and src_acc.
        long param = syncParam("org", "1", "acc", "1");
        String table = "t" + param;
        FSATableUtil.createOrDropTable(param, CREATE, table, "data", false);
        DynamicObject syncParam = BusinessDataServiceHelper.loadSingle(param, "fsa_syncparam");
        syncParam.set("tablenumber", table);
        // The parameter filters src_org to member A with filter mode "1".
        addEntry(addEntry(syncParam, "dimentry", "olddimnumber", "src_org", "filtermode", "1"), "dimfilterentry", "membernumber", "A");
        save(syncParam);
        for (String[] values : new String[][] {{"A", "1001"}, {"A", "1002"}, {"B", "1001"}}) {
            save("fsa_" + table, "org", values[0], "acc", values[1], "del", 0L);
        }
        // org A from the parameter's dimension filter, acc 1001 from the task's: one row matches
        String detail = JSON.toJSONString(new FSADataSyncTaskParamModel("1", Collections.singletonList(
            new FSADataSyncTaskDimFilterModel("acc", "src_acc", null, "1",
                Collections.singletonList(new FSADataSyncTaskMemberModel("1001", "1001"))))));
        long taskId = ID.genLongId();
        // Type 100 marks the matching row by setting del to the task id, and type 101 then deletes
        // rows marked that way: of (A,1001), (A,1002) and (B,1001) only the first matches both
        // filters.
        FSAWorkTaskMeta meta = new FSAWorkTaskMeta(0L, null, "k", taskId, param,
            FSAWorkTaskTypeEnum.Del_Table_Data_Task, detail, false, table, false, false, null);
        FSAWorkTaskFactory.createFSAWorkTask(100, meta, false).call();
        assertEquals(1, QueryServiceHelper.query("fsa_" + table, "org", new QFilter("del", "=", taskId).toArray()).size());
        FSAWorkTaskFactory.createFSAWorkTask(101, meta, false).call();
        assertEquals(2, QueryServiceHelper.query("fsa_" + table, "org", null).size());
        assertFalse(QueryServiceHelper.exists("fsa_" + table, new QFilter("org", "=", "A").and("acc", "=", "1001").toArray()));
    }

    @Test
    public void rollbackRestoresEveryMarkedRowOfADimensionWithoutSourceNumber() {
        // org has no source number: the parameter's filter on it is taken by its own number
        DynamicObject collection = newObj("fsa_data_collection");
        addEntry(collection, "dataentryentity", "dimnumber", "org", "dimname", "org", "dimtype", "1", "dimdatatype", "0");
        // The collection's only dimension has no srcnumber, unlike those made by syncParam.
        long param = save("fsa_syncparam", "datacollection", save(collection).getPkValue());
        String table = "t" + param;
        FSATableUtil.createOrDropTable(param, CREATE, table, "data", false);
        DynamicObject syncParam = BusinessDataServiceHelper.loadSingle(param, "fsa_syncparam");
        syncParam.set("tablenumber", table);
        addEntry(addEntry(syncParam, "dimentry", "olddimnumber", "org", "filtermode", "1"), "dimfilterentry", "membernumber", "A");
        save(syncParam);
        // more rows marked by the task than one page (1000), a row written since and one of another org
        long taskId = ID.genLongId();
        DynamicObject[] rows = new DynamicObject[1003];
        for (int i = 0; i < rows.length; i++) {
            // Indexes 0 to 1000 (1001 rows, more than one page of 1000) are org A and marked;
            // index 1001 is org A unmarked; index 1002 is org B unmarked.
            rows[i] = newObj("fsa_" + table, "org", i < 1002 ? "A" : "B", "del", i < 1001 ? taskId : 0L);
        }
        SaveServiceHelper.save(rows);
        String detail = JSON.toJSONString(new FSADataSyncTaskParamModel("1", Collections.emptyList()));
        FSAWorkTaskMeta meta = new FSAWorkTaskMeta(0L, null, "k", taskId, param,
            FSAWorkTaskTypeEnum.Rollback_Del_Table_Data_Task, detail, false, table, false, false, null);
        // Builds the clean task directly with rollback set, instead of going through a type code.
        FSAWorkTaskFactory.createDataEntityCleanTask(meta, true, false).call();
        // From 1003 saved rows, 1002 are left and none still carries the task's mark.
        assertEquals(1002, QueryServiceHelper.query("fsa_" + table, "org", null).size());
        assertFalse(QueryServiceHelper.exists("fsa_" + table, new QFilter("del", "=", taskId).toArray()));
    }

    @Test
    public void fileUploadWithNewVersionEnablesItOrRollsItBackOnABadFile() throws Exception {
        long param = syncParam("org", "1", "amount", "2");
        String table = "t" + param;
        FSATableUtil.createOrDropTable(param, CREATE, table, "data", false);
        // createVersion true, so the wrapped upload runs inside a version group; on success the
        // version is ENABLE and both CSV rows carry it.
        FSAWorkTaskMeta meta = uploadMeta(param, table, "data.csv", CSV, true);
        runWrapped(meta);
        assertEquals(FSAStatusEnum.ENABLE.getCodeString(), status(param, meta.getVersion()));
        assertEquals(2, QueryServiceHelper.query("fsa_" + table, "org", new QFilter("version", "=", meta.getVersion()).toArray()).size());

        // Text named .xlsx cannot be read as a workbook, so the import fails and the version
        // record is removed.
        FSAWorkTaskMeta bad = uploadMeta(param, table, "data.xlsx", "not a workbook", true);
        runWrapped(bad);
        poll(() -> status(param, bad.getVersion()) == null);
    }

    @Test
    public void wrapperWritesLogTaskStatusAndStatusEventForSuccessAndFailure() throws Exception {
        long param = syncParam("org", "1", "amount", "2");
        String table = "t" + param;
        FSATableUtil.createOrDropTable(param, CREATE, table, "data", false);
        // The bad file runs first and the good CSV second; only the CSV content starts with "org".
        for (String content : Arrays.asList("not a workbook", CSV)) {
            boolean ok = content.startsWith("org");
            FSAWorkTaskMeta meta = uploadMeta(param, table, ok ? "data.csv" : "data.xlsx", content, false);
            runWrapped(meta);
            String code = (ok ? FSAStatusEnum.SUCCESS : FSAStatusEnum.FAILURE).getCodeString();
            // The log row for the task holds the status code and has msg_tag set only on failure;
            // the sync task record and the status event must agree with it.
            DynamicObject log = QueryServiceHelper.queryOne("fsa_rptdata_synclog", "status,msg_tag",
                new QFilter("datasynctask", "=", meta.getTaskId()).toArray());
            assertEquals(code, log.getString("status"));
            assertEquals(ok, log.getString("msg_tag") == null);
            assertEquals(code, BusinessDataServiceHelper.loadSingle(meta.getTaskId(), "fsa_rptdata_synctask").getString("status"));
            IDataSimpleWorkTaskStatisticStatus event =
                (IDataSimpleWorkTaskStatisticStatus) FSARptDataSyncTaskUtils.getWorkTaskStatusEvent(meta.getTaskId());
            assertTrue(event.isEnded());
            assertEquals(!ok, event.isError());
        }
        // a task that ends well while another task of its group failed: logged as the group's failure
        TaskGroupCondition group = new TaskGroupCondition();
        new IDataAbstractWorkTask<Object>("other", null, group) {
            @Override
            protected Object doTaskJob() {
                throw new KDBizException("other task failed");
            }
        }.call();
        FSAWorkTaskMeta meta = uploadMeta(param, table, "data.csv", CSV, false);
        FSAWorkTaskFactory.createWrapperTask(new IDataAbstractWorkTask<Object>("ok", null, group) {
            @Override
            protected Object doTaskJob() {
                return null;
            }
        }, meta).call();
        String failure = FSAStatusEnum.FAILURE.getCodeString();
        assertEquals(failure, BusinessDataServiceHelper.loadSingle(meta.getTaskId(), "fsa_rptdata_synctask").getString("status"));
        assertTrue(((IDataSimpleWorkTaskStatisticStatus) FSARptDataSyncTaskUtils.getWorkTaskStatusEvent(meta.getTaskId())).isError());
    }

    private static void runWrapped(FSAWorkTaskMeta meta) {
        // Uses the two-argument factory method, the path whose log, task status and status event
        // the wrapper test checks.
        FSAWorkTaskFactory.createFSAWorkTask(FSAWorkTaskTypeEnum.File_Upload_Data_Task.getValue(), meta).call();
    }

    /** Writes the file as a temp upload and gives the file-upload task's meta for it. */
    private static FSAWorkTaskMeta uploadMeta(long param, String table, String name, String content, boolean createVersion)
        throws Exception {
        // Set on every call so the reader resolves a download URL's id to tempfile/fsa/<id> under
        // this folder; the file and the URL below share the same id.
        System.setProperty("fsa.file.dir", DIR.getRoot().getPath());
        String id = String.valueOf(ID.genLongId());
        File file = new File(DIR.getRoot(), "tempfile/fsa/" + id);
        file.getParentFile().mkdirs();
        // Written in GBK, the same encoding the reader test uses for its CSV upload.
        Files.write(file.toPath(), content.getBytes(Charset.forName("GBK")));
        FSAFileInfoModel info = new FSAFileInfoModel();
        info.setFileName(name);
        info.setFileUrl("http://localhost/tempfile/download.do?configKey=fsa&id=" + id);
        // A CSV's only sheet takes the file's own name; workbooks use the sheet "data".
        info.setSheetName(name.endsWith(".csv") ? name : "data");
        info.setColumnList(Arrays.asList("org", "amount"));
        info.setTitleRow(1);
        info.setDataCount(2);
        // Creates the sync task record that the log and status assertions later load by task id.
        long taskId = FSASyncTaskLogHelper.createSyncTask(param, null, FSAWorkTaskTypeEnum.File_Upload_Data_Task);
        return new FSAWorkTaskMeta(null, taskId, param, FSAWorkTaskTypeEnum.File_Upload_Data_Task, ID.genLongId(), info, false, true,
            new FSAFieldMappingWithTimePatternModel("1", Arrays.asList(new FSAFieldMappingModel("1", "org", "org", null),
                new FSAFieldMappingModel("2", "amount", "amount", null))), table, createVersion);
    }

    /**
     * Each call takes a new task id and a new version, so two calls give two separate version
     * records.
     */
    private static FSAWorkTaskMeta versionMeta(long param, String table) {
        return new FSAWorkTaskMeta(0L, null, "k", ID.genLongId(), param, FSAWorkTaskTypeEnum.Insert_DataVersionTask, null, false,
            table, false, false, ID.genLongId());
    }

    /**
     * Returns null when no version record exists for the pair, which is what poll waits for after
     * a rollback.
     */
    private static String status(long param, long version) {
        DynamicObject record = QueryServiceHelper.queryOne("fsa_dataversion", "status",
            new QFilter("refparam", "=", param).and("version", "=", version).toArray());
        return record == null ? null : record.getString("status");
    }

    private static void poll(BooleanSupplier done) {
        // At most 200 waits of 10 ms, about two seconds, before the final assertion; once
        // interrupted, each later sleep throws at once, so the loop runs out quickly.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** Saves a data collection with the dimensions (number, type; source number src_<number>) and a sync parameter on it. */
    private static long syncParam(String... dims) {
        DynamicObject collection = newObj("fsa_data_collection");
        for (int i = 0; i < dims.length; i += 2) {
            addEntry(collection, "dataentryentity", "dimnumber", dims[i], "dimname", dims[i], "srcnumber", "src_" + dims[i], "dimtype",
                dims[i + 1], "dimdatatype", "0".equals(dims[i + 1]) ? "4" : "0");
        }
        return save("fsa_syncparam", "datacollection", save(collection).getPkValue());
    }
}
