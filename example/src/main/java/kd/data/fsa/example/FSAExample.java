package kd.data.fsa.example;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.id.ID;
import kd.data.disf.enums.FSAStatusEnum;
import kd.data.fsa.common.enums.FSADvRefParamEnum;
import kd.data.fsa.model.gdt.FSADataVersionModel;
import kd.data.fsa.utils.FSACalculateUtils;
import kd.data.fsa.utils.FSADataversionUtils;

/**
 * The host's part for a local run: opens the stand-in host and calls the module's entry points.
 * Usage: FSAExample [job [inputs...]]; with no arguments every job runs on the samples in example/data.
 * Jobs: formula [values-file formulas-file], versions [versions enabled-versions].
 */
public class FSAExample {

    public static void main(String[] args) throws IOException {
        String job = args.length > 0 ? args[0] : "all";
        if ("all".equals(job) || "formula".equals(job)) {
            formula(arg(args, 1, "example/data/formula-values.txt"), arg(args, 2, "example/data/formulas.txt"));
        }
        if ("all".equals(job) || "versions".equals(job)) {
            versions(arg(args, 1, "20240105093000000,20240205093000000,20240305093000000"),
                    arg(args, 2, "20240105093000000,20240205093000000"));
        }
    }

    /** Computes the formulas over the groups of values. */
    static void formula(String valuesFile, String formulasFile) throws IOException {
        Map<String, BigDecimal[]> values = new LinkedHashMap<>();
        int groups = 0;
        for (Map.Entry<String, String> en : readPairs(valuesFile).entrySet()) {
            String[] parts = en.getValue().split(",");
            BigDecimal[] numbers = new BigDecimal[parts.length];
            for (int i = 0; i < parts.length; i++) {
                numbers[i] = new BigDecimal(parts[i].trim());
            }
            values.put(en.getKey(), numbers);
            groups = numbers.length;
        }
        new FSACalculateUtils<BigDecimal>(values, groups).calculate(readPairs(formulasFile))
                .forEach(en -> System.out.println("formula " + en.getKey() + " = " + en.getValue()));
    }

    /** Inserts the versions (yyyyMMddHHmmssSSS) of a new sync parameter, enables some, prints the enabled ones. */
    static void versions(String versions, String enabled) {
        long syncParamId = ID.genLongId();
        for (String version : versions.split(",")) {
            FSADataVersionModel model = new FSADataVersionModel(Long.parseLong(version.trim()), "fsa_data",
                    FSADvRefParamEnum.FSASYNCPARAM, syncParamId, null);
            model.setCreatetime(new Date(FSADataversionUtils.getVersionFromDateString(version.trim())));
            FSADataversionUtils.insertDb(model);
        }
        List<Long> enable = new ArrayList<>();
        for (String version : enabled.split(",")) {
            enable.add(Long.parseLong(version.trim()));
        }
        FSADataversionUtils.setStatus(syncParamId, enable, FSAStatusEnum.ENABLE);
        System.out.println("enabled versions, newest first: " + FSADataversionUtils.getEnableVersion(syncParamId, null, false));
    }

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

    private static String arg(String[] args, int index, String sample) {
        return args.length > index ? args[index] : sample;
    }
}
