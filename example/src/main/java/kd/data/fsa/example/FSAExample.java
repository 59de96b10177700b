/*
 * Runs the module's public entry points from the command line, one job per method, and prints what
 * each call returns or writes. main picks the jobs from the first argument and takes each missing
 * argument from a sample through arg. Each job builds its host records with save, set and entry,
 * where save returns the new primary key. A referenced row must therefore be saved before its id
 * can be set on another row. olap and sync share loadModel, which loads a CSV cube and writes the
 * dimension and member rows that the consolidation lookups read.
 */
package kd.data.fsa.example;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.id.ID;
import kd.bos.olap.dataSources.OlapCube;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.data.disf.enums.FSAStatusEnum;
import kd.data.fsa.cacheservice.FSADataCacheMgr;
import kd.data.fsa.common.constant.FSAEntityConstant;
import kd.data.fsa.common.enums.FSADvRefParamEnum;
import kd.data.fsa.common.enums.FSAStandardReportTypeEnum;
import kd.data.fsa.common.enums.FSAWorkTaskTypeEnum;
import kd.data.fsa.engine.task.FSAWorkTaskFactory;
import kd.data.fsa.engine.task.FSAWorkTaskMeta;
import kd.data.fsa.file.FSAFileReaderFactory;
import kd.data.fsa.file.FSASupFileReader;
import kd.data.fsa.model.file.FSAFieldMappingModel;
import kd.data.fsa.model.file.FSAFieldMappingWithTimePatternModel;
import kd.data.fsa.model.file.FSAFileInfoModel;
import kd.data.fsa.model.gdt.FSADataVersionModel;
import kd.data.fsa.model.rpt.config.FSAStandardReportModel;
import kd.data.fsa.model.sync.FSADataSyncTaskDimFilterModel;
import kd.data.fsa.model.sync.FSADataSyncTaskMemberModel;
import kd.data.fsa.model.sync.FSADataSyncTaskParamModel;
import kd.data.fsa.model.sync.FSASyncParamDimEntryModel;
import kd.data.fsa.olap.OlapSQLBuilder;
import kd.data.fsa.olap.OlapServerDimemsionMetaInfo;
import kd.data.fsa.utils.FSABcmDataProvider;
import kd.data.fsa.utils.FSACalculateUtils;
import kd.data.fsa.utils.FSADataversionUtils;
import kd.data.fsa.utils.FSARptDataSyncHelper;
import kd.data.fsa.utils.FSASyncTaskLogHelper;
import kd.data.fsa.utils.FSATableUtil;
import kd.data.fsa.utils.KdOlapServerHelper;
import kd.data.fsa.utils.schedule.FSAScheduleHelper;

/**
 * The host's part for a local run: opens the stand-in host and calls the module's entry points.
 * Usage: FSAExample [job [inputs...]]; with no arguments every job runs on the samples in example/data.
 * Jobs: formula [values-file formulas-file]; schedule [mode start(yyyy-MM-ddTHH:mm) cycle hours weekdays days months];
 * import [csv-xls-or-xlsx-file]; versions [versions enabled-versions]; olap [cube-file members-file dimension];
 * cache [report-number items(number=name,...)]; gl [balances-file report-type(0 balance sheet, 1 income, 2 cash flow)];
 * sync [cube-file members-file entities period accounts].
 */
public class FSAExample {

    /**
     * Each job tests the same job name, so one run does either a single job or all of them.
     * Arguments after the name are positional and go to every selected job, so "all x" hands x to
     * each job as its first argument.
     */
    public static void main(String[] args) throws IOException, ParseException {
        String job = args.length > 0 ? args[0] : "all";
        if ("all".equals(job) || "formula".equals(job)) {
            formula(arg(args, 1, "example/data/formula-values.txt"), arg(args, 2, "example/data/formulas.txt"));
        }
        if ("all".equals(job) || "schedule".equals(job)) {
            schedule(arg(args, 1, "w"), arg(args, 2, "2030-01-07T08:30"), arg(args, 3, "1"), arg(args, 4, "9,17"), arg(args, 5, "2,6"),
                    arg(args, 6, "-"), arg(args, 7, "-"));
        }
        if ("all".equals(job) || "import".equals(job)) {
            importFile(arg(args, 1, "example/data/import-data.csv"));
        }
        if ("all".equals(job) || "versions".equals(job)) {
            versions(arg(args, 1, "20240105093000000,20240205093000000,20240305093000000"),
                    arg(args, 2, "20240105093000000,20240205093000000"));
        }
        if ("all".equals(job) || "olap".equals(job)) {
            olap(arg(args, 1, "example/data/olap-cube.csv"), arg(args, 2, "example/data/olap-members.csv"),
                    arg(args, 3, "Entity"));
        }
        if ("all".equals(job) || "cache".equals(job)) {
            cache(arg(args, 1, "BS01"), arg(args, 2, "1001=Cash,1002=Bank"));
        }
        if ("all".equals(job) || "gl".equals(job)) {
            gl(arg(args, 1, "example/data/gl-balances.csv"), arg(args, 2, "0,1,2"));
        }
        if ("all".equals(job) || "sync".equals(job)) {
            sync(arg(args, 1, "example/data/olap-cube.csv"), arg(args, 2, "example/data/olap-members.csv"), arg(args, 3, "E11,E12,E2"),
                    arg(args, 4, "M01"), arg(args, 5, "1001,1002"));
        }
    }

    /** Computes the formulas over the groups of values. */
    static void formula(String valuesFile, String formulasFile) throws IOException {
        // A LinkedHashMap keeps the value names in file order for the calculator.
        Map<String, BigDecimal[]> values = new LinkedHashMap<>();
        // groups ends as the count of numbers on the last line read, so every line is expected to
        // hold that many values. With an empty values file it stays 0.
        int groups = 0;
        for (Map.Entry<String, String> en : readPairs(valuesFile).entrySet()) {
            // For example, "a = 1, 2.5" becomes [1, 2.5]. Any part that is not a decimal throws
            // NumberFormatException and stops the job.
            String[] parts = en.getValue().split(",");
            BigDecimal[] numbers = new BigDecimal[parts.length];
            for (int i = 0; i < parts.length; i++) {
                numbers[i] = new BigDecimal(parts[i].trim());
            }
            values.put(en.getKey(), numbers);
            groups = numbers.length;
        }
        // The formulas file gives name-to-expression pairs, and the results are printed in the
        // order calculate returns them.
        new FSACalculateUtils<BigDecimal>(values, groups).calculate(readPairs(formulasFile))
                .forEach(en -> System.out.println("formula " + en.getKey() + " = " + en.getValue()));
    }

    /**
     * Builds the schedule plan of the repeat settings (lists comma-separated, "-" for none) and prints it with its
     * description, which ends with the next fire times.
     */
    static void schedule(String mode, String start, String cycle, String hours, String weekdays, String days, String months)
            throws ParseException {
        // The literal 'T' matches the sample "2030-01-07T08:30". The fixed false, null, null, "d"
        // and null arguments are passed as they stand on every run.
        Map<String, Object> result = FSAScheduleHelper.scheduleCron(mode, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").parse(start),
                Integer.parseInt(cycle), ints(hours), ints(weekdays), ints(days), false, null, null, ints(months), "d", null);
        // scheduleCron returns a map; only its "plan" and "txtdesc" entries are printed.
        System.out.println("schedule plan: " + result.get("plan"));
        System.out.println(result.get("txtdesc"));
    }

    /**
     * "-" gives an empty array, and "9, 17" gives {9, 17} after trimming. A non-numeric entry
     * throws NumberFormatException.
     */
    private static int[] ints(String list) {
        return "-".equals(list) ? new int[0] : Arrays.stream(list.split(",")).mapToInt(v -> Integer.parseInt(v.trim())).toArray();
    }

    /**
     * Creates the data table fsa_<n> of a new sync parameter (task type 98), imports the file's first sheet into
     * it under a new data version (task type 22) and prints the rows saved and the version's status.
     */
    static void importFile(String path) throws IOException {
        // The reader is chosen from the file name alone, so the extension must be one the factory
        // knows.
        String name = Paths.get(path).getFileName().toString();
        FSASupFileReader reader = FSAFileReaderFactory.getFileReader(name);
        String url;
        // The stream is closed once the upload ends. The returned url names the uploaded copy that
        // every later read uses and that is deleted at the end of the method.
        try (InputStream in = Files.newInputStream(Paths.get(path))) {
            url = reader.upload(EntityMetadataCache.getDataEntityType(FSAEntityConstant.EN_FSA_DATA_COLLECTION), name, in);
        }
        // A CSV file has no sheets, so its file name serves as the sheet name; other files use
        // their first sheet.
        String sheet = name.endsWith(".csv") ? name : reader.getSheetNames(url).get(0);
        // info supplies the column names, their previewed classes and the row count used by the
        // rest of the method.
        FSAFileInfoModel info = reader.getFileInfoOnSheet(reader.getFileInfoNoSheetSelect(name, url, sheet), sheet, 1, 10);
        System.out.println("import " + name + " sheet " + sheet + ": columns " + info.getColumnList() + ", "
                + info.getDataCount() + " rows");
        // the host's part: a data collection with a dimension per column by its previewed type (numbers: measures,
        // dates: the date dimension, else dimensions), a sync parameter on it, the user's mapping and the sync task
        DynamicObject collection = BusinessDataServiceHelper.newDynamicObject(FSAEntityConstant.EN_FSA_DATA_COLLECTION);
        List<FSAFieldMappingModel> mappings = new ArrayList<>();
        // The select list starts with del and gains ",c<i>" per column, giving for example
        // "del,c0,c1,c2" for the query below.
        StringBuilder fields = new StringBuilder("del");
        // Column i is stored as field c<i>. For example, columns (Date, Org, Amount) previewed as
        // Date, String and BigDecimal give c0 type "0", c1 type "1" and c2 type "2".
        for (int i = 0; i < info.getColumnList().size(); i++) {
            Class<?> type = info.getClassList().get(i);
            // isAssignableFrom accepts any Number subclass, but the Date test is an exact class
            // match, so a Date subclass falls through to "1".
            String dimType = Number.class.isAssignableFrom(type) ? "2" : Date.class == type ? "0" : "1";
            entry(collection, "dataentryentity", "dimnumber", "c" + i, "dimname", info.getColumnList().get(i), "dimtype", dimType,
                    "dimdatatype", "0");
            mappings.add(new FSAFieldMappingModel(dimType, "c" + i, info.getColumnList().get(i), null));
            fields.append(",c").append(i);
        }
        // The collection is saved first so its id can be set on the new fsa_syncparam row; param
        // is that row's id.
        long param = save("fsa_syncparam", "datacollection", save(collection));
        // Tables are named per parameter, so the data lands in fsa_t<param> and separate runs do
        // not share a table.
        String table = "t" + param;
        System.out.println("import create table fsa_" + table + ": "
                + FSATableUtil.createOrDropTable(param, FSAWorkTaskTypeEnum.Create_Table_Task, table, name, false));
        FSAWorkTaskTypeEnum upload = FSAWorkTaskTypeEnum.File_Upload_Data_Task;
        // The sync task log entry is created first, and its id goes into the meta. The version
        // comes from the current time through getVersionToDateLong and is later used to select the
        // saved rows.
        FSAWorkTaskMeta meta = new FSAWorkTaskMeta(null, FSASyncTaskLogHelper.createSyncTask(param, null, upload), param, upload,
                FSADataversionUtils.getVersionToDateLong(), info, false, true, new FSAFieldMappingWithTimePatternModel("1", mappings),
                table, true);
        // call runs the import on this thread, so the rows and the version status are in place
        // before the queries below.
        FSAWorkTaskFactory.createFSAWorkTask(upload.getValue(), meta).call();
        // Only rows of this import's version are read.
        for (DynamicObject row : QueryServiceHelper.query("fsa_" + table, fields.toString(),
                new QFilter("version", "=", meta.getVersion()).toArray())) {
            StringBuilder line = new StringBuilder("import saved del=" + row.get("del"));
            for (FSAFieldMappingModel mapping : mappings) {
                // BigDecimal values are printed plain, so 1E+3 shows as 1000.
                Object value = row.get(mapping.getV1());
                line.append(", ").append(mapping.getV2()).append('=').append(value instanceof BigDecimal
                        ? ((BigDecimal) value).toPlainString() : value);
            }
            System.out.println(line);
        }
        // The data version is found through its refparam, the sync parameter id, and its status
        // code is mapped back to the enum.
        System.out.println("import version " + meta.getVersion() + ": " + FSAStatusEnum.getEnum(QueryServiceHelper.queryOne(
                "fsa_dataversion", "status", new QFilter("refparam", "=", param).toArray()).getString("status")));
        reader.deleteFileByPath(url);
    }

    /** Inserts the versions (yyyyMMddHHmmssSSS) of a new sync parameter, enables some, prints the enabled ones. */
    static void versions(String versions, String enabled) {
        // A fresh parameter id keeps these versions apart from any written by earlier runs.
        long syncParamId = ID.genLongId();
        for (String version : versions.split(",")) {
            // Each version is a yyyyMMddHHmmssSSS number, for example 20240105093000000, so later
            // versions are larger numbers.
            FSADataVersionModel model = new FSADataVersionModel(Long.parseLong(version.trim()), "fsa_data",
                    FSADvRefParamEnum.FSASYNCPARAM, syncParamId, null);
            // The creation time is decoded from the same string, so it matches the version's own
            // timestamp.
            model.setCreatetime(new Date(FSADataversionUtils.getVersionFromDateString(version.trim())));
            FSADataversionUtils.insertDb(model);
        }
        List<Long> enable = new ArrayList<>();
        for (String version : enabled.split(",")) {
            enable.add(Long.parseLong(version.trim()));
        }
        // Only the listed versions are set to ENABLE; every other inserted version keeps the
        // status insertDb gave it.
        FSADataversionUtils.setStatus(syncParamId, enable, FSAStatusEnum.ENABLE);
        System.out.println("enabled versions, newest first: " + FSADataversionUtils.getEnableVersion(syncParamId, null, false));
    }

    /**
     * Loads the cube into the OLAP server and its model's members (dimension,number,name,parent) into
     * the consolidation tables; prints the cube's connection, a dimension's member tree and the cube's rows as
     * the module's OLAP query reads them.
     */
    static void olap(String cubeFile, String membersFile, String dimension) throws IOException {
        // The model id returned here keys the dimension and member lookups below.
        long model = loadModel("FSA_DEMO", cubeFile, membersFile);
        System.out.println("olap " + FSABcmDataProvider.getOlapConnectionInformation("FSA_DEMO"));
        // meta gives the entity name and the id that loadDimensionMembers needs to read the
        // members of the named dimension.
        OlapServerDimemsionMetaInfo meta = FSABcmDataProvider.loadModuleDimensionMeta(model, dimension);
        // Members are keyed by their long number, the path through their parents.
        FSABcmDataProvider.loadDimensionMembers(model, null, meta.getDimEntityName(), meta.getId())
                .forEach((longNumber, member) -> System.out.println("olap " + longNumber + " " + member.getName()));
        // one query of the cube's dimensions (the file's columns but FMONEY): the measure first, then the members
        List<String> dims = new ArrayList<>(Arrays.asList(Files.readAllLines(Paths.get(cubeFile)).get(0).split(",")));
        dims.remove("FMONEY");
        OlapSQLBuilder query = new OlapSQLBuilder("FSA_DEMO");
        // All dimensions go under key 1. buildSelectCommandInfo reads only the keys in its type
        // list, so that key decides whether they are selected.
        query.batchAddSelectDimensions(Collections.singletonMap(1, dims));
        KdOlapServerHelper.queryDataToReader(query, null, (info, reader) -> {
            // One array is allocated for the whole loop, and getValues refills it for each row.
            for (Object[] row = new Object[reader.getFieldCount()]; reader.next(); ) {
                reader.getValues(row);
                System.out.println("olap " + info.getMeasures() + info.getDimensions() + " " + Arrays.toString(row));
            }
            // The callback's return value is not used by this job.
            return 0L;
        });
    }

    /**
     * The cube CSV is loaded under the catalog with FMONEY as its measure column. The members file
     * is then read skipping its header, each line being dimension,number,name,parent.
     */
    private static long loadModel(String catalog, String cubeFile, String membersFile) throws IOException {
        try (Reader csv = Files.newBufferedReader(Paths.get(cubeFile), StandardCharsets.UTF_8)) {
            OlapCube.load(catalog, csv, "FMONEY");
        }
        long model = save("bcm_model", "number", catalog, "olapserver", "local", "olapuser", "fsa");
        Map<String, Long> ids = new HashMap<>();
        List<String> lines = Files.readAllLines(Paths.get(membersFile), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            // The limit of -1 keeps a trailing empty parent column, so c[3] exists for root
            // members.
            String[] c = line.split(",", -1);
            // ids keys dimension rows by dimension number and member rows by "dimension!member".
            // computeIfAbsent saves each distinct dimension only once.
            long dim = ids.computeIfAbsent(c[0], d -> save("bcm_dimension", "number", d, "model", model));
            // A parent must appear earlier in the file, or it resolves to 0 like a root. For
            // example, "Entity,E11,East,E1" takes the id stored under "Entity!E1".
            ids.put(c[0] + "!" + c[1], save("bcm_dimmember", "number", c[1], "name", c[2], "dimension", dim,
                    "parent", ids.getOrDefault(c[0] + "!" + c[3], 0L), "storagetype", "1"));
        }
        return model;
    }

    /**
     * With the cube and members as for olap: a data collection (Entity; each Account member a measure a<number>), its sync
     * parameter on the entities and the period (its members printed as the cache manager reads them), its data table; runs
     * the OLAP group sync, then completes the Entity hierarchy.
     */
    static void sync(String cubeFile, String membersFile, String entities, String period, String accounts) throws IOException {
        // loadModel runs under its own catalog here, FSA_SYNC, and the parameter and task refer to
        // it by that name.
        long model = loadModel("FSA_SYNC", cubeFile, membersFile);
        // A generated id names the table, so each run writes a new fsa_<id> entity.
        String table = String.valueOf(ID.genLongId());
        // The first three entries are system fields; shown skips them further down by position, so
        // they must stay first.
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("version", "long");
        fields.put("del", "long");
        fields.put("datasourcetype", "text");
        // The collection's paramsrc_tag records the model id as JSON, linking the collection to
        // the loaded model.
        DynamicObject collection = set(BusinessDataServiceHelper.newDynamicObject(FSAEntityConstant.EN_FSA_DATA_COLLECTION),
                "paramsrc_tag", "{\"moduleId\":" + model + "}");
        DynamicObject param = BusinessDataServiceHelper.newDynamicObject("fsa_syncparam");
        List<FSADataSyncTaskDimFilterModel> filters = new ArrayList<>();
        // Entity and Period become text fields named in lower case, "entity" and "period", both on
        // the collection and in the parameter's filter entries.
        for (String[] dim : new String[][] {{"Entity", entities}, {"Period", period}}) {
            fields.put(dim[0].toLowerCase(), "text");
            entry(collection, "dataentryentity", "dimtype", "1", "dimnumber", dim[0].toLowerCase(), "srcnumber", dim[0]);
            DynamicObject filter = entry(param, "dimentry", "dimnumber", dim[0].toLowerCase(), "olddimnumber", dim[0], "filtermode", "1");
            List<FSADataSyncTaskMemberModel> members = new ArrayList<>();
            // the members' long numbers, as the host's member picker records them
            Map<String, String> longNumbers = new HashMap<>();
            OlapServerDimemsionMetaInfo meta = FSABcmDataProvider.loadModuleDimensionMeta(model, dim[0]);
            // With no metadata for the dimension, longNumbers stays empty and every
            // memberlongnumber below is set to null.
            if (meta != null) {
                FSABcmDataProvider.loadDimensionMembers(model, null, meta.getDimEntityName(), meta.getId())
                        .forEach((longNumber, member) -> longNumbers.put(member.getNumber(), longNumber));
            }
            for (String member : dim[1].split(",")) {
                // A member that is missing from the members file also gets a null long number.
                entry(filter, "dimfilterentry", "membernumber", member, "memberlongnumber", longNumbers.get(member));
                members.add(new FSADataSyncTaskMemberModel(member, member));
            }
            // These filters feed the task's JSON detail, separately from the filter entries saved
            // on the parameter.
            filters.add(new FSADataSyncTaskDimFilterModel(dim[0], dim[0], dim[0], "1", members));
        }
        // For example, account 1001 becomes decimal column a1001. Its comb id links the data
        // entry's dimid to a combination mapping source field Account, member 1001, onto that
        // column.
        for (String account : accounts.split(",")) {
            fields.put("a" + account, "decimal");
            long comb = ID.genLongId();
            entry(collection, "dataentryentity", "dimtype", "2", "dimnumber", "a" + account, "dimid", comb);
            entry(entry(collection, "datacolcombfields", "combinationid", comb), "datacolcombmappings", "srcfieldnumber", "Account",
                    "srcfieldmemnumber", account);
        }
        // The table's entity type is registered before the parameter is saved and before any query
        // of fsa_<table>.
        EntityMetadataCache.register(EntityMetadataCache.buildEntityType("fsa_" + table, fields));
        // The collection is saved first, because the parameter stores its id along with the table
        // number.
        long paramId = save(set(param, "datacollection", save(collection), "tablenumber", table, "datasrctype", "21"));
        // Reading the parameter back through the cache manager shows each dimension's filter mode
        // and members as the task will see them.
        for (FSASyncParamDimEntryModel dim : FSADataCacheMgr.instance.getFSASyncParamModel(paramId).getDimEntry().values()) {
            StringBuilder line = new StringBuilder("sync param " + dim.getOldDimNumber() + " filter mode " + dim.getFilterMode() + " members");
            dim.getDimFilterEntry().values().forEach(member -> line.append(" ").append(member.getNumber()));
            System.out.println(line);
        }

        FSADataSyncTaskParamModel detail = new FSADataSyncTaskParamModel("1", filters);
        detail.setModelNumber("FSA_SYNC");
        // The same version id goes into the task meta and into the row filter, so only this sync's
        // rows are printed.
        long version = ID.genLongId();
        FSAWorkTaskTypeEnum group = FSAWorkTaskTypeEnum.BCM_OLAP_GROUP_Data_Sync_Task;
        FSAWorkTaskMeta meta = new FSAWorkTaskMeta(null, ID.genLongId(), table, FSASyncTaskLogHelper.createSyncTask(paramId,
                String.valueOf(version), group), paramId, group, JSON.toJSONString(detail), false, table, false, false, version);
        // The call's result is printed as returned, followed by the parameter's enabled versions.
        System.out.println("sync group task: " + FSAWorkTaskFactory.createFSAWorkTask(group.getValue(), meta).call()
                + " cube rows read, enabled versions " + FSADataversionUtils.getEnableVersion(paramId, null, false));
        // With the sample arguments shown is [entity, period, a1001, a1002].
        List<String> shown = new ArrayList<>(fields.keySet()).subList(3, fields.size());
        QFilter ofVersion = new QFilter("version", "=", version);
        printRows("sync written", table, shown, ofVersion);
        // The hierarchy task gets a copy of the sync meta under a new type, so it works on the
        // same table and version.
        FSAWorkTaskFactory.createFSAWorkTask(FSAWorkTaskTypeEnum.Hierarchy_Complete_Task.getValue(),
                FSAWorkTaskFactory.copyNewTaskTypeMeta(meta, FSAWorkTaskTypeEnum.Hierarchy_Complete_Task)).call();
        // Leaving out the entities given on the command line keeps only rows for other entities,
        // those added by completing the hierarchy.
        printRows("sync parent sum", table, shown, ofVersion.and("entity", "not in", Arrays.asList(entities.split(","))));
    }

    /**
     * Rows come back ordered by entity. stripTrailingZeros with toPlainString prints 100.00 as
     * 100.
     */
    private static void printRows(String title, String table, List<String> fields, QFilter filter) {
        for (DynamicObject row : QueryServiceHelper.query("fsa_" + table, String.join(",", fields), filter.toArray(), "entity")) {
            StringBuilder line = new StringBuilder(title);
            fields.forEach(f -> line.append(' ').append(f).append('=').append(row.get(f) instanceof BigDecimal
                    ? ((BigDecimal) row.get(f)).stripTrailingZeros().toPlainString() : row.get(f)));
            System.out.println(line);
        }
    }

    /** Saves a balance sheet with its items and reads it twice through the cache manager, the row deleted in between. */
    static void cache(String number, String items) {
        DynamicObject rpt = set(BusinessDataServiceHelper.newDynamicObject("fsa_stdrpts"), "number", number, "rpttype", "0");
        for (String item : items.split(",")) {
            // "1001=Cash" gives [1001, Cash]. An item without "=" throws
            // ArrayIndexOutOfBoundsException at p[1].
            String[] p = item.split("=");
            // Each report item row is saved first, and its id is referenced by the new report
            // entry.
            entry(rpt, "fsa_stdrptent", "rptitem_id", save("fsa_rptitems", "number", p[0], "name", p[1]), "stditemnumber", p[0],
                    "stditemname", p[1]);
        }
        long id = save(rpt);
        // This first read loads the model through the cache manager.
        FSAStandardReportModel model = FSADataCacheMgr.instance.getBaseReportModel(id);
        System.out.println("cache " + model.getNumber() + " " + model.getRptType() + " items " + model.getReportItems());
        // After the row is deleted, a non-null second read means the model was served from the
        // cache.
        DeleteServiceHelper.delete("fsa_stdrpts", new QFilter("id", "=", id).toArray());
        System.out.println("cache second read, row deleted, from the cache: "
                + (FSADataCacheMgr.instance.getBaseReportModel(id) != null));
    }

    /**
     * Puts an org's ledger balances (account,begin,debit,credit,yeardebit,yearcredit) and report items cash (1001, 1002)
     * and payables (less 2001) in the general ledger for each report type, syncs a mapping of each type in one call, twice,
     * and prints the facts written.
     */
    static void gl(String balancesFile, String types) throws IOException {
        // org and period are bare generated ids, not saved rows. They only have to match across
        // the balances, the report items and the sync call.
        long org = ID.genLongId();
        long period = ID.genLongId();
        long book = save("bd_accountbookstype", "number", "BOOK");
        long table = save("bd_accounttable", "number", "ACCOUNTS");
        List<String> lines = Files.readAllLines(Paths.get(balancesFile), StandardCharsets.UTF_8);
        // The header is skipped, and every column after the account must parse as a BigDecimal.
        for (String line : lines.subList(1, lines.size())) {
            String[] c = line.split(",");
            save("gl_balance", "org", org, "booktype", book, "accounttable", table, "period", period, "account", c[0],
                    "beginlocal", new BigDecimal(c[1]), "debitlocal", new BigDecimal(c[2]), "creditlocal", new BigDecimal(c[3]),
                    "yeardebitlocal", new BigDecimal(c[4]), "yearcreditlocal", new BigDecimal(c[5]));
        }
        List<Long> mappingIds = new ArrayList<>();
        for (String type : types.split(",")) {
            // The type indexes the unit array, so "1" gives gl_showincome and anything outside 0
            // to 2 throws ArrayIndexOutOfBoundsException.
            String unit = new String[] {"gl_balancesheet", "gl_showincome", "gl_cashflowstat"}[Integer.parseInt(type)];
            save("gl_manage_rptitem", "org", org, "number", "cash", "accounts", "1001,1002", "rptunit", unit);
            save("gl_manage_rptitem", "org", org, "number", "payables", "accounts", "-2001", "rptunit", unit);
            // Each type gets its own mapping and its own source report of that type.
            DynamicObject mapping = set(BusinessDataServiceHelper.newDynamicObject("fsa_rptmappings"), "acctorg", org, "acctbooktype",
                    book, "accounttable", table, "srcstdrpt", save("fsa_stdrpts", "rpttype", type), "mappingrpttype", type,
                    "mappingsrctype", "0");
            // The formulas refer to report items by number in brackets, and these must match the
            // cash and payables items saved above.
            for (String[] item : new String[][] {{"current_assets", "[cash]"}, {"net_assets", "[cash] - [payables]"}}) {
                entry(mapping, "fsa_rptmappingent", "srcrptitem", save("fsa_rptitems", "number", item[0]), "calcformular", item[1]);
            }
            mappingIds.add(save(mapping));
        }
        // Both runs use the same mappings, orgs and periods, so the second shows how a repeated
        // sync is reported; only the key of the result is printed.
        for (int run = 1; run <= 2; run++) {
            System.out.println("gl sync " + run + " " + FSARptDataSyncHelper.synData(ID.genLongId(), mappingIds, Arrays.asList(org),
                    Arrays.asList(period)).getKey());
        }
        for (String type : types.split(",")) {
            String entity = FSAStandardReportTypeEnum.getEntity(type);
            // Balance sheets (type 0) hold begin and end values, while the other report types hold
            // current and year values.
            String values = "0".equals(type) ? "beginvalue,endvalue" : "curvalue,yearvalue";
            // del = 0 selects the facts the sync left in place for the org.
            for (DynamicObject row : QueryServiceHelper.query(entity, "srcitem.number," + values, new QFilter("org", "=", org).and("del", "=", 0L).toArray())) {
                System.out.println("gl " + entity + " " + row.get("srcitem.number") + ": " + values.replace(",", " ") + " = "
                        + row.getBigDecimal(values.split(",")[0]).toPlainString() + " " + row.getBigDecimal(values.split(",")[1]).toPlainString());
            }
        }
    }

    /**
     * The field values alternate name, value, as in set.
     */
    private static long save(String entityName, Object... fieldValues) {
        return save(set(BusinessDataServiceHelper.newDynamicObject(entityName), fieldValues));
    }

    /**
     * The primary key is read after the save and cast to Long, and it is the value every save call
     * returns.
     */
    private static long save(DynamicObject row) {
        SaveServiceHelper.save(new DynamicObject[] {row});
        return (Long) row.getPkValue();
    }

    /**
     * The new entry row is returned, so a nested entry can be added to it, as in the combination
     * fields of sync.
     */
    private static DynamicObject entry(DynamicObject parent, String entry, Object... fieldValues) {
        return set(parent.getDynamicObjectCollection(entry).addNew(), fieldValues);
    }

    /** Sets the field values (name, value, name, value, ...) on the row; gives the row. */
    private static DynamicObject set(DynamicObject row, Object... fieldValues) {
        // An odd number of values throws ArrayIndexOutOfBoundsException on the last name, and
        // every name must be a String.
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return row;
    }

    /**
     * "a = 1,2" gives key "a" and value "1,2". Lines starting with # and lines with no "=" after
     * their first character are skipped. A repeated key keeps its first position but takes the
     * last value.
     */
    private static Map<String, String> readPairs(String file) throws IOException {
        Map<String, String> pairs = new LinkedHashMap<>();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            int eq = line.indexOf('=');
            if (!line.trim().startsWith("#") && eq > 0) {
                pairs.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return pairs;
    }

    /**
     * A sample fills only the positions the command line leaves out.
     */
    private static String arg(String[] args, int index, String sample) {
        return args.length > index ? args[index] : sample;
    }
}
