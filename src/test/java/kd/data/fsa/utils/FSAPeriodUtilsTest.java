/*
 * Checks that getIdBetweenPeriods returns, in order, the ids of the periods of one type that lie
 * wholly between a start and an end period.
 */
package kd.data.fsa.utils;

import static kd.data.fsa.TestRows.period;
import static kd.data.fsa.TestRows.periodModel;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.id.ID;

public class FSAPeriodUtilsTest {

    @Test
    public void periodsOfTheTypeWhollyInsideTheRangeAreFound() {
        long type = ID.genLongId();
        long jan = period(type, 0, 30);
        long feb = period(type, 31, 58);
        long mar = period(type, 59, 89);
        // Starts before jan's span, so it overlaps the range without lying inside it and is left
        // out.
        period(type, -10, 20);
        // Same span as feb but another period type, so it is left out.
        period(ID.genLongId(), 31, 58);
        // After mar, the end of the range, so it is left out.
        period(type, 90, 119);
        assertEquals(Arrays.asList(jan, feb, mar), FSAPeriodUtils.getIdBetweenPeriods(type, periodModel(jan), periodModel(mar)));
    }
}
