/*
 * Checks the schedule helper. It builds cron plans and description text from repeat settings,
 * lists fire times between dates and validates cron strings. It saves schedules with their job
 * entries and switches or deletes them together with their sch_job rows. Running a schedule at
 * once dispatches each enabled job once per shard and reports disabled jobs in a modal tip form.
 */
package kd.data.fsa.utils.schedule;

import static kd.data.fsa.TestRows.addEntry;
import static kd.data.fsa.TestRows.newObj;
import static kd.data.fsa.TestRows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.id.ID;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.ShardingParam;
import kd.bos.schedule.executor.JobClient;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.service.ServiceFactory;

public class FSAScheduleHelperTest {

    /**
     * Stands for a setting a row does not use.
     */
    private static final int[] NO = {};

    private static Date date(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text);
    }

    private static int[] a(int... values) {
        return values;
    }

    /** From Monday 2030-01-07 08:30; a row: settings, plan, part of the description, the first fire times. */
    @Test
    public void plansFromRepeatSettings() throws Exception {
        // Columns are mode, step, hours, weekdays, days of month, months, the weekday used with a
        // last-of-month rule, the expected plan, a piece of the description, and the first fire
        // times as MM-dd HH:mm. With a 15-minute step from 08:30, the fires are 08:30, 08:45 and
        // 09:00. Weekdays 2 and 6 are Monday and Friday in cron counting, so from Monday the 7th
        // they fall on the 7th, 11th and 14th. Day 32 is written as L, the last day of the month.
        Object[][] rows = {
            {"mi", 15, NO, NO, NO, NO, null, "0 0/15 * * * ?", "每15分钟重复", "01-07 08:30,01-07 08:45,01-07 09:00"},
            {"h", 2, NO, NO, NO, NO, null, "0 30 0/2 * * ?", "每2小时重复", "01-07 08:30,01-07 10:30,01-07 12:30"},
            {"d", 1, a(9, 17), NO, NO, NO, null, "0 30 9,17 * * ?", "每1天9时,17时重复", "01-07 09:30,01-07 17:30,01-08 09:30"},
            {"w", 1, NO, a(2, 6), NO, NO, null, "0 30 8 ? * 2,6", "每1周的星期一,星期五", "01-07 08:30,01-11 08:30,01-14 08:30"},
            {"m", 2, NO, NO, a(10), NO, null, "0 30 8 10 1/2 ?", "从1月开始每2月的10日", "01-10 08:30,03-10 08:30,05-10 08:30"},
            {"q", 1, NO, NO, a(32), a(1, 4, 7, 10), null, "0 30 8 L 1,4,7,10 ?", "一月,四月,七月,十月的最后一日",
                "01-31 08:30,04-30 08:30,07-31 08:30"},
            // the yearly step is held at 1 (GAPS: left as it is); the last Friday of December
            {"y", 2, NO, NO, NO, a(12), "6", "0 30 8 ? 12 6L", "每1年的十二月最后一个星期五", "12-27 08:30"},
            // the last natural day of February
            {"y", 1, NO, NO, NO, a(2), "8", "0 30 8 L 2 ?", "每1年的二月最后一个自然日", "02-28 08:30"},
            {"def", 1, NO, NO, NO, NO, null, null, "预计最近十次执行时间", "01-07 12:00,01-14 12:00,01-21 12:00"},
            {"n", 1, NO, NO, NO, NO, null, null, "事件不重复", ""}};
        for (Object[] row : rows) {
            String mode = (String) row[0];
            // The boolean is true exactly for the rows that give a weekday in row[6]; the final
            // argument is the cron used in def mode.
            Map<String, Object> result = FSAScheduleHelper.scheduleCron(mode, date("2030-01-07 08:30"), (int) row[1],
                (int[]) row[2], (int[]) row[3], (int[]) row[4], row[6] != null, "L", (String) row[6], (int[]) row[5], "d",
                "0 0 12 ? * 2");
            // The def and n rows give no plan. def's fire times still follow the default cron
            // given last, Mondays at 12:00: the 7th, 14th and 21st.
            assertEquals(mode, row[7], result.get("plan") == null ? null : result.get("plan").toString());
            String desc = (String) result.get("txtdesc");
            assertTrue(mode + ": " + desc, desc.contains((String) row[8]));
            // Each MM-dd HH:mm becomes 2030-MM-dd HH:mm:00, joined by a comma and CRLF. An empty
            // expectation makes the check pass trivially.
            String fires = ((String) row[9]).isEmpty() ? "" : "2030-" + ((String) row[9]).replace(",", ":00,\r\n2030-") + ":00";
            assertTrue(mode + ": " + desc, desc.contains(fires));
        }
    }

    @Test
    public void fireTimesBetweenDatesAndCronChecks() throws Exception {
        // every third hour counted from the first fire; a fire at the end time is kept
        List<Date> fires = FSAScheduleHelper.computeFireTimesDate("0 0 0/3 * * ?", date("2030-01-07 08:00"),
            date("2030-01-07 17:00"), 10, 3);
        assertEquals(Arrays.asList(date("2030-01-07 08:00"), date("2030-01-07 11:00"), date("2030-01-07 14:00"),
            date("2030-01-07 17:00")), fires);
        // Hour 25 never occurs, so no fire times come back, even with a null end date.
        assertEquals(Collections.emptyList(), FSAScheduleHelper.computeFireTimesDate("0 0 25 * * ?", new Date(), null, 10, 1));

        assertTrue(FSAScheduleHelper.checkCron("0 0/5 * * * ?"));
        // A plan firing every 30 seconds is refused, as is the out-of-range hour 25 below.
        assertFalse(FSAScheduleHelper.checkCron("0/30 * * * * ?"));
        assertFalse(FSAScheduleHelper.checkCron("0 0 25 * * ?"));
    }

    @Test
    public void schedulesAndTheirJobsAreSavedSwitchedAndDeleted() {
        // job saves an sch_job row under a random string id and returns that id.
        String jobId = job("sync", "1", null, null);
        String id = FSAScheduleHelper.saveOrUpdate(schedule(jobId));
        assertEquals(jobId, FSAScheduleHelper.loadScheduleSingle(id).getString("job_id"));

        // The status change reaches both the schedule and its job, checked below for 0 and then
        // back to 1.
        FSAScheduleHelper.setScheduleAndJobStatus(Collections.singletonList(id), "0");
        assertEquals("0", FSAScheduleHelper.loadScheduleSingle(id).getString("status"));
        assertEquals("0", BusinessDataServiceHelper.loadSingle(jobId, "sch_job").getString("status"));
        FSAScheduleHelper.setScheduleAndJobStatus(Collections.singletonList(id), "1");
        assertEquals("1", FSAScheduleHelper.loadScheduleSingle(id).getString("status"));
        assertEquals("1", BusinessDataServiceHelper.loadSingle(jobId, "sch_job").getString("status"));

        // Deleting the schedule deletes its job as well.
        FSAScheduleHelper.deleteScheduleAndJob(Collections.singletonList(id));
        assertNull(FSAScheduleHelper.loadScheduleSingle(id));
        assertNull(BusinessDataServiceHelper.loadSingle(jobId, "sch_job"));
    }

    @Test
    public void runNowDispatchesEnabledJobsOncePerShard() {
        String plain = job("plain", "1", null, null);
        // A JSON list in SHAREPARAMS gives one shard per key/value entry; a flat object, as in the
        // next job, gives one shard.
        String listed = job("listed", "1", "SHARDINGTASK",
            "{\"SHAREPARAMS\":\"[{\\\"key\\\":\\\"org\\\",\\\"value\\\":\\\"1\\\"},{\\\"key\\\":\\\"org\\\",\\\"value\\\":\\\"2\\\"}]\"}");
        String flat = job("flat", "1", "SHARDINGTASK", "{\"SHAREPARAMS\":\"{\\\"org\\\":\\\"3\\\"}\"}");
        String off = job("off", "0", null, null);
        String id = FSAScheduleHelper.saveOrUpdate(schedule(plain, listed, flat, off));
        // The view records the forms it is asked to show and the messages it gets, so the test can
        // inspect them.
        IFormView view = new IFormView();

        // The disabled job makes the run report an error naming it, yet the enabled jobs are still
        // dispatched.
        String errMsg = FSAScheduleHelper.executeSchedule(view, id);
        assertTrue(errMsg, errMsg.startsWith("off调度作业,未启用。"));
        assertEquals("sch_scheduletip_details", view.getShownForms().get(0).getFormId());
        assertEquals(errMsg, view.getShownForms().get(0).getCustomParam("errMsg"));
        assertEquals(ShowType.Modal, view.getShownForms().get(0).getOpenStyle().getShowType());
        // Unsharded jobs go out as index 0; sharded ones are numbered from 1 with their shard
        // value; off is absent.
        assertEquals(Arrays.asList(plain + "#0", listed + "#1=1", listed + "#2=2", flat + "#1=3"), dispatched(id));

        ServiceFactory.getService(ScheduleManager.class).enableJob(off);
        // With every job enabled the run reports true and shows a message instead of the tip form.
        assertEquals("true", FSAScheduleHelper.executeSchedule(view, id));
        assertEquals(1, view.getMessages().size());
        // The first run dispatched 4 entries and the second adds 4 more for the same jobs, so off,
        // last in the schedule, lands at index 8.
        assertEquals(off + "#0", dispatched(id).get(8));
    }

    private static List<String> dispatched(String scheduleId) {
        List<String> result = new ArrayList<>();
        // JobClient keeps every dispatch; only this schedule's are kept, formatted as id, shard
        // index and shard value.
        for (JobInfo job : JobClient.getDispatched()) {
            if (scheduleId.equals(job.getScheduleId())) {
                ShardingParam shard = job.getShardingParam();
                result.add(job.getId() + "#" + job.getShareIndex() + (shard == null ? "" : "=" + shard.getValue()));
            }
        }
        return result;
    }

    private static String job(String name, String status, String routeMode, String params) {
        return (String) save(newObj("sch_job", "id", String.valueOf(ID.genLongId()), "name", name, "status", status, "routemode",
            routeMode, "params", params)).getPkValue();
    }

    private static DynamicObject schedule(String... jobIds) {
        // The schedule's job field holds the first job, and each job, the first included, also
        // gets an entry row.
        DynamicObject schedule = newObj("sch_schedule", "status", "1", "job", jobIds[0]);
        for (String jobId : jobIds) {
            addEntry(schedule, "entryentity", "jobnumber", jobId);
        }
        return schedule;
    }
}
