/*
 * Tests the file readers for CSV, xls and xlsx on one shared table of rows: sheet listing,
 * whole-file summary, sheet preview, and import into a data table that setUp creates once. Each
 * test writes ROWS through upload into the temporary folder, takes a reader from the factory by
 * file name, and for imports builds the meta through meta, which previews the sheet first. Import
 * progress is read back from the distributed cache under "fsa_" plus the task id.
 */
package kd.data.fsa.file;

import static kd.data.fsa.TestRows.save;
import static kd.data.fsa.TestRows.table;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.data.disf.cache.DistributeCache;
import kd.data.disf.cache.IDataCacheModule;
import kd.data.fsa.common.enums.FSAWorkTaskTypeEnum;
import kd.data.fsa.engine.task.FSAWorkTaskMeta;
import kd.data.fsa.model.file.FSAFieldMappingModel;
import kd.data.fsa.model.file.FSAFieldMappingWithTimePatternModel;
import kd.data.fsa.model.file.FSAFileInfoModel;

public class FSAFileReaderTest {

    @ClassRule
    public static final TemporaryFolder DIR = new TemporaryFolder();

    /**
     * The factory chooses the reader by each name's extension.
     */
    private static final String[] NAMES = {"data.csv", "data.xls", "data.xlsx"};

    // row 3 has an empty measure in its last cell, row 4 a bad one
    private static final String[][] ROWS = {{"org", "account", "date", "amount"},
        {"Org, A", "1001", "2024-01-31", "1234.5"}, {"组织B", "1002", "2024-01-31", "20"},
        {"组织C", "1003", "2024-01-31", ""}, {"组织D", "1004", "2024-01-31", "abc"}};

    /**
     * A random numeric name; the data entity is "fsa_" plus it.
     */
    private static String table;

    @BeforeClass
    public static void setUp() {
        System.setProperty("fsa.file.dir", DIR.getRoot().getPath());
        // the data table as the create-table task would make it
        table = String.valueOf(ID.genLongId());
        // Column name and type pairs, with no column for the file's header "date", which is mapped
        // onto bizdate.
        table(table, "datasourcetype", "text", "org", "text", "account", "text", "scenario", "text", "version", "long", "del", "long",
            "amount", "decimal", "bizdate", "text");
    }

    @Test
    public void sheetsSummaryAndPreviewOfEachFormat() throws IOException {
        for (String name : NAMES) {
            String url = upload(name);
            FSASupFileReader reader = FSAFileReaderFactory.getFileReader(name);
            boolean csv = name.endsWith(".csv");
            // A CSV has one sheet named after the file; each workbook has "data" and "other".
            List<String> sheets = csv ? Collections.singletonList(name) : Arrays.asList("data", "other");
            // Sheet names are asked by file name for a CSV but by download URL for a workbook.
            assertEquals(sheets, reader.getSheetNames(csv ? name : url));
            FSAFileInfoModel info = reader.getFileInfoNoSheetSelect(name, url, name);
            assertEquals(sheets, info.getSheetNameList());
            // Before a sheet is chosen the count is 5, header included; after previewing with
            // title row 1 it is 4 data rows.
            assertEquals(5, (int) info.getDataCount());
            info = reader.getFileInfoOnSheet(info, sheets.get(0), 1, 2);
            assertEquals(Arrays.asList(ROWS[0]), info.getColumnList());
            // Types read from the first data row: text, whole number 1001, date, and decimal
            // 1234.5.
            assertEquals(Arrays.asList(String.class, Integer.class, Date.class, Double.class), info.getClassList());
            assertEquals(2, info.getDataList().size());
            // a workbook's date cells are in Excel's built-in short date
            String[] first = ROWS[1].clone();
            // Format 14 shows 2024-01-31 as 1/31/24, while the CSV keeps its text.
            first[2] = csv ? first[2] : "1/31/24";
            assertArrayEquals(first, info.getDataList().get(0));
            assertEquals(4, (int) info.getDataCount());
        }
    }

    @Test
    public void importSavesValidRowsUnderTheVersionWithDelCleared() throws Exception {
        // The bizdate text each time pattern, 1 to 3 in order, is expected to produce for the same
        // date.
        String[] dates = {"2024/01/31", "31/01/2024", "01/31/2024"};
        for (int i = 0; i < NAMES.length; i++) {
            long version = ID.genLongId();
            // time patterns 1, 2 and 3 (y/m/d, d/m/y, m/d/y)
            FSAWorkTaskMeta meta = meta(NAMES[i], version, String.valueOf(i + 1), true);
            FSAFileReaderFactory.getFileReader(NAMES[i]).saveFileData(meta);
            DynamicObject[] rows = BusinessDataServiceHelper.load("fsa_" + table, "org,amount,bizdate,scenario",
                new QFilter("version", "=", version).and("del", "=", 0L).toArray(), "account");
            // With errors ignored, rows 3 (empty measure) and 4 ("abc") are not saved, yet
            // progress still reads 4/4.
            assertEquals(NAMES[i], 2, rows.length);
            assertEquals("Org, A", rows[0].getString("org"));
            assertEquals("组织B", rows[1].getString("org"));
            assertEquals(0, new BigDecimal("1234.5").compareTo(rows[0].getBigDecimal("amount")));
            assertEquals(dates[i], rows[1].getString("bizdate"));
            assertEquals("actual", rows[1].getString("scenario"));
            assertEquals("4/4", DistributeCache.getCache(IDataCacheModule.FSA).get("fsa_" + meta.getTaskId()));
        }
    }

    @Test
    public void badMeasureWithoutIgnoreErrorsRemovesTheVersionsRows() throws IOException {
        for (String name : NAMES) {
            long version = ID.genLongId();
            // a batch this import saved before the bad row
            save("fsa_" + table, "version", version, "del", version);
            FSAWorkTaskMeta meta = meta(name, version, "1", false);
            FSAFileReaderFactory.getFileReader(name).saveFileData(meta);
            // Without ignoring errors, the bad measure removes every row of the version, the
            // pre-saved one included, and progress reads 0/4.
            assertFalse(name, QueryServiceHelper.exists("fsa_" + table, new QFilter("version", "=", version).toArray()));
            assertEquals("0/4", DistributeCache.getCache(IDataCacheModule.FSA).get("fsa_" + meta.getTaskId()));
        }
    }

    /** Uploads the file, previews its sheet and gives the import task's meta. */
    private static FSAWorkTaskMeta meta(String name, long version, String timePattern, boolean ignoreErr)
        throws IOException {
        String url = upload(name);
        FSASupFileReader reader = FSAFileReaderFactory.getFileReader(name);
        String sheet = name.endsWith(".csv") ? name : "data";
        FSAFileInfoModel info =
            reader.getFileInfoOnSheet(reader.getFileInfoNoSheetSelect(name, url, sheet), sheet, 1, 1);
        // dimension types: 0 date, 1 data, 2 measure; scenario is not in the file and takes its default
        List<FSAFieldMappingModel> mappings = Arrays.asList(new FSAFieldMappingModel("1", "org", "org", null),
            new FSAFieldMappingModel("1", "account", "account", null),
            new FSAFieldMappingModel("2", "amount", "amount", null),
            new FSAFieldMappingModel("0", "bizdate", "date", null),
            new FSAFieldMappingModel("1", "scenario", "scenario", "actual"));
        return new FSAWorkTaskMeta(null, ID.genLongId(), null, FSAWorkTaskTypeEnum.File_Upload_Data_Task, version,
            info, ignoreErr, true, new FSAFieldMappingWithTimePatternModel(timePattern, mappings), table, false);
    }

    /** Writes ROWS as a temp upload (CSV in GBK, or a workbook with sheets data and other); gives its URL. */
    private static String upload(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (name.endsWith(".csv")) {
            StringBuilder csv = new StringBuilder();
            for (String[] row : ROWS) {
                // Only the first field is quoted because "Org, A" contains a comma; the other
                // fields are joined as they are.
                csv.append('"').append(row[0]).append('"').append(',').append(String.join(",", row[1], row[2], row[3]))
                    .append("\r\n");
            }
            out.write(csv.toString().getBytes(Charset.forName("GBK")));
        } else {
            // HSSF for .xls and XSSF for .xlsx; try-with-resources closes the workbook after
            // writing.
            try (Workbook workbook = name.endsWith(".xls") ? new HSSFWorkbook() : new XSSFWorkbook()) {
                Sheet sheet = workbook.createSheet("data");
                CellStyle shortDate = workbook.createCellStyle();
                // Index 14 is Excel's built-in short date, m/d/yy.
                shortDate.setDataFormat((short) 14);
                workbook.createSheet("other");
                for (int r = 0; r < ROWS.length; r++) {
                    Row row = sheet.createRow(r);
                    for (int c = 0; c < 4; c++) {
                        // Numeric measures become number cells; "abc" fails the pattern and is
                        // written as text, and the empty measure gets no cell at all.
                        if (r > 0 && c == 3 && ROWS[r][c].matches("[\\d.]+")) {
                            row.createCell(c).setCellValue(Double.parseDouble(ROWS[r][c]));
                        } else if (r > 0 && c == 2) {
                            Cell cell = row.createCell(c);
                            // Date cells take a java.sql.Date and the short-date style, so the
                            // readers see a formatted date.
                            cell.setCellValue(java.sql.Date.valueOf(ROWS[r][c]));
                            cell.setCellStyle(shortDate);
                        } else if (!ROWS[r][c].isEmpty()) {
                            row.createCell(c).setCellValue(ROWS[r][c]);
                        }
                    }
                }
                workbook.write(out);
            }
        }
        // The file goes to tempfile/fsa/<id> under the folder that fsa.file.dir names, and the
        // returned URL carries the same id.
        String id = String.valueOf(ID.genLongId());
        File file = new File(DIR.getRoot(), "tempfile/fsa/" + id);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), out.toByteArray());
        return "http://localhost/tempfile/download.do?configKey=fsa&id=" + id;
    }
}
