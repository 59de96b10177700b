package kd.data.fsa.example;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.data.fsa.utils.FSACalculateUtils;
import kd.data.fsa.utils.schedule.FSAScheduleHelper;

/**
 * The host's part for a local run: opens the stand-in host and calls the module's entry points.
 * Usage: FSAExample [job [inputs...]]; with no arguments every job runs on the samples in example/data.
 * Jobs: formula [values-file formulas-file]; schedule [mode start(yyyy-MM-ddTHH:mm) cycle hours weekdays days months].
 */
public class FSAExample {

    public static void main(String[] args) throws IOException, ParseException {
        String job = args.length > 0 ? args[0] : "all";
        if ("all".equals(job) || "formula".equals(job)) {
            formula(arg(args, 1, "example/data/formula-values.txt"), arg(args, 2, "example/data/formulas.txt"));
        }
        if ("all".equals(job) || "schedule".equals(job)) {
            schedule(arg(args, 1, "w"), arg(args, 2, "2030-01-07T08:30"), arg(args, 3, "1"), arg(args, 4, "9,17"), arg(args, 5, "2,6"),
                    arg(args, 6, "-"), arg(args, 7, "-"));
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
     * Builds the schedule plan of the repeat settings (lists comma-separated, "-" for none) and prints it with its
     * description, which ends with the next fire times.
     */
    static void schedule(String mode, String start, String cycle, String hours, String weekdays, String days, String months)
            throws ParseException {
        Map<String, Object> result = FSAScheduleHelper.scheduleCron(mode, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").parse(start),
                Integer.parseInt(cycle), ints(hours), ints(weekdays), ints(days), false, null, null, ints(months), "d", null);
        System.out.println("schedule plan: " + result.get("plan"));
        System.out.println(result.get("txtdesc"));
    }

    private static int[] ints(String list) {
        return "-".equals(list) ? new int[0] : Arrays.stream(list.split(",")).mapToInt(v -> Integer.parseInt(v.trim())).toArray();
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
