package kd.data.fsa.example;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.olap.dataSources.OlapCube;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.data.fsa.olap.OlapServerDimemsionMetaInfo;
import kd.data.fsa.utils.FSABcmDataProvider;
import kd.data.fsa.utils.FSACalculateUtils;

/**
 * The host's part for a local run: opens the stand-in host and calls the module's entry points.
 * Usage: FSAExample [job [inputs...]]; with no arguments every job runs on the samples in example/data.
 * Jobs: formula [values-file formulas-file], olap [cube-file members-file dimension].
 */
public class FSAExample {

    public static void main(String[] args) throws IOException {
        String job = args.length > 0 ? args[0] : "all";
        if ("all".equals(job) || "formula".equals(job)) {
            formula(arg(args, 1, "example/data/formula-values.txt"), arg(args, 2, "example/data/formulas.txt"));
        }
        if ("all".equals(job) || "olap".equals(job)) {
            olap(arg(args, 1, "example/data/olap-cube.csv"), arg(args, 2, "example/data/olap-members.csv"),
                    arg(args, 3, "Entity"));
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

    /**
     * Loads the cube into the OLAP server and its model's members (dimension,number,name,parent) into
     * the consolidation tables; prints the cube's connection and a dimension's member tree.
     */
    static void olap(String cubeFile, String membersFile, String dimension) throws IOException {
        try (Reader csv = Files.newBufferedReader(Paths.get(cubeFile), StandardCharsets.UTF_8)) {
            OlapCube.load("FSA_DEMO", csv, "FMONEY");
        }
        long model = save("bcm_model", "number", "FSA_DEMO", "olapserver", "local", "olapuser", "fsa");
        Map<String, Long> ids = new HashMap<>();
        List<String> lines = Files.readAllLines(Paths.get(membersFile), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            String[] c = line.split(",", -1);
            long dim = ids.computeIfAbsent(c[0], d -> save("bcm_dimension", "number", d, "model", model));
            ids.put(c[0] + "!" + c[1], save("bcm_dimmember", "number", c[1], "name", c[2], "dimension", dim,
                    "parent", ids.getOrDefault(c[0] + "!" + c[3], 0L)));
        }
        System.out.println("olap " + FSABcmDataProvider.getOlapConnectionInformation("FSA_DEMO"));
        OlapServerDimemsionMetaInfo meta = FSABcmDataProvider.loadModuleDimensionMeta(model, dimension);
        FSABcmDataProvider.loadDimensionMembers(model, null, meta.getDimEntityName(), meta.getId())
                .forEach((longNumber, member) -> System.out.println("olap " + longNumber + " " + member.getName()));
    }

    private static long save(String entityName, Object... fieldValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entityName);
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return (Long) obj.getPkValue();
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
