package kd.data.fsa.utils;

import static kd.data.fsa.TestRows.newObj;
import static kd.data.fsa.TestRows.save;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.data.fsa.model.rpt.config.FSAPeriod;

public class FSAPeriodUtilsTest {

    private static final long DAY = 86400000L;

    private static DynamicObject period(long type, long beginDay, long endDay) {
        return save(newObj("bd_period", "periodtype", type, "begindate", new Date(beginDay * DAY), "enddate", new Date(endDay * DAY)));
    }

    private static FSAPeriod model(DynamicObject row) {
        FSAPeriod period = new FSAPeriod();
        period.loadFromDynamicObject(BusinessDataServiceHelper.loadSingle(row.getPkValue(), "bd_period"));
        return period;
    }

    @Test
    public void periodsOfTheTypeWhollyInsideTheRangeAreFound() {
        long type = ID.genLongId();
        DynamicObject jan = period(type, 0, 30);
        DynamicObject feb = period(type, 31, 58);
        DynamicObject mar = period(type, 59, 89);
        period(type, -10, 20);
        period(ID.genLongId(), 31, 58);
        period(type, 90, 119);
        assertEquals(Arrays.asList(jan.getPkValue(), feb.getPkValue(), mar.getPkValue()),
                FSAPeriodUtils.getIdBetweenPeriods(type, model(jan), model(mar)));
    }
}
