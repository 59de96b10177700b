/*
 * Tests the formula calculator over two numbers, P0 and P1, that each have two values. Formulas
 * refer to numbers in brackets and can refer to other formulas. Results are matched by key and
 * compared value by value with compareTo, so the scale of the BigDecimal does not matter. Unknown
 * names, circular formulas and null data must each raise a KDBizException whose message is
 * checked.
 */
package kd.data.fsa.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.exception.KDBizException;
import kd.data.disf.model.impl.IDataMapEntry;

public class FSACalculateUtilsTest {

    private static FSACalculateUtils<BigDecimal> calculator(BigDecimal p1Second) {
        Map<String, BigDecimal[]> values = new HashMap<>();
        values.put("P0", new BigDecimal[] {new BigDecimal("1"), new BigDecimal("10")});
        // The second value of P1 is set by the caller, so that a test can pass null.
        values.put("P1", new BigDecimal[] {new BigDecimal("2"), p1Second});
        return new FSACalculateUtils<>(values, 2);
    }

    private static Map<String, String> formulas(String... pairs) {
        Map<String, String> map = new HashMap<>();
        // The arguments alternate key and formula; an odd count would fail on the last pair.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void formulasReferringToOtherFormulasAreComputedPerGroup() {
        List<IDataMapEntry<String, List<BigDecimal>>> result = calculator(new BigDecimal("20"))
                .calculate(formulas("S", "[ P0 ] + [P1]", "D", "[S] * 2 - [P0]"));
        Map<String, List<BigDecimal>> byKey = new HashMap<>();
        result.forEach(en -> byKey.put(en.getKey(), en.getValue()));
        // S in group 0 is 1 + 2 = 3, and in group 1 it is 10 + 20 = 30.
        assertEquals(0, new BigDecimal("3").compareTo(byKey.get("S").get(0)));
        assertEquals(0, new BigDecimal("30").compareTo(byKey.get("S").get(1)));
        // (P0+P1)*2-P0: the referenced formula keeps its own precedence.
        assertEquals(0, new BigDecimal("5").compareTo(byKey.get("D").get(0)));
        // In group 1, 30 × 2 − 10 = 50.
        assertEquals(0, new BigDecimal("50").compareTo(byKey.get("D").get(1)));
    }

    @Test
    public void aNumberWithDataAndAFormulaIsReadAsDataByOtherFormulas() {
        List<IDataMapEntry<String, List<BigDecimal>>> result = calculator(new BigDecimal("20"))
                .calculate(formulas("P0", "[P0] * 2", "S", "[P0] + [P1]"));
        Map<String, List<BigDecimal>> byKey = new HashMap<>();
        result.forEach(en -> byKey.put(en.getKey(), en.getValue()));
        // P0's own formula gives 10 × 2 = 20.
        assertEquals(0, new BigDecimal("20").compareTo(byKey.get("P0").get(1)));
        // S reads P0 as its data value, 10 + 20 = 30, not as the formula result 20, which would
        // give 40.
        assertEquals(0, new BigDecimal("30").compareTo(byKey.get("S").get(1)));
    }

    @Test
    public void unknownNameCycleAndNullValueAreRefused() {
        assertRefused(calculator(new BigDecimal("20")), formulas("X", "[Q] + 1"), "the AQ is not defined");
        // A and B refer to each other, so neither can be resolved.
        assertRefused(calculator(new BigDecimal("20")), formulas("A", "[B] + 1", "B", "[A] * 2"), "unresolved number");
        // A null data value is refused even though the formula itself is valid.
        assertRefused(calculator(null), formulas("S", "[P0] + [P1]"), "检查字段的值为空");
    }

    private static void assertRefused(FSACalculateUtils<BigDecimal> calc, Map<String, String> formulas, String message) {
        try {
            calc.calculate(formulas);
            // Reached only when no exception was thrown.
            fail("expected an error containing " + message);
        } catch (KDBizException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }
}
