/*
 * Builds cron fields that use the "?", "L" and "#" syntax on a shared CronStruct from repeat
 * choices, and appends matching localized text to that struct's description buffer. Each method
 * fills one field (hours, day of month, month or day of week), joining the chosen values with
 * commas. When nothing is chosen, a method keeps the field's current value or takes a value from
 * the start time. Day of month and day of week are kept apart by setting the other one to "?".
 * Description text builds up in the order of calls, and repeatByMonthDay and repeatByMonthly hand
 * ordinal-weekday choices to repeatByNoWeek.
 */
package kd.data.fsa.utils.schedule;

import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.formplugin.CronStruct;

public class FSAScheduleRepeatUtil {

    private static final Log logger = LogFactory.getLog(FSAScheduleRepeatUtil.class);
    /**
     * Pairs of default text and resource key. Row 0 serves th "L" and rows 1 to 5 serve th "1" to
     * "5", so a parsed th is used directly as the row index.
     */
    private static final String[][] thResArr = {
            {"最后一个", "FSAScheduleRepeatUtil_9"},
            {"第一个", "FSAScheduleRepeatUtil_4"},
            {"第二个", "FSAScheduleRepeatUtil_5"},
            {"第三个", "FSAScheduleRepeatUtil_6"},
            {"第四个", "FSAScheduleRepeatUtil_7"},
            {"第五个", "FSAScheduleRepeatUtil_8"}};
    /**
     * Rows 0 to 6 are read at weekday number minus one, with 1 meaning Sunday as in
     * Calendar.DAY_OF_WEEK. Rows 7 and 8 serve the noWeek codes 8 and 9.
     */
    private static final String[][] noWeekResArr = {{"星期日", "FSAScheduleRepeatUtil_10"},
            {"星期一", "FSAScheduleRepeatUtil_11"},
            {"星期二", "FSAScheduleRepeatUtil_12"},
            {"星期三", "FSAScheduleRepeatUtil_13"},
            {"星期四", "FSAScheduleRepeatUtil_14"},
            {"星期五", "FSAScheduleRepeatUtil_15"},
            {"星期六", "FSAScheduleRepeatUtil_16"},
            {"自然日", "FSAScheduleRepeatUtil_17"},
            {"工作日", "FSAScheduleRepeatUtil_18"}};
    /**
     * Read at month number minus one, so a month outside 1 to 12 throws
     * ArrayIndexOutOfBoundsException in repeatByMonthly.
     */
    private static final String[][] monthResArr = {{"一月", "FSAScheduleRepeatUtil_19"},
            {"二月", "FSAScheduleRepeatUtil_20"},
            {"三月", "FSAScheduleRepeatUtil_21"},
            {"四月", "FSAScheduleRepeatUtil_22"},
            {"五月", "FSAScheduleRepeatUtil_23"},
            {"六月", "FSAScheduleRepeatUtil_24"},
            {"七月", "FSAScheduleRepeatUtil_25"},
            {"八月", "FSAScheduleRepeatUtil_26"},
            {"九月", "FSAScheduleRepeatUtil_27"},
            {"十月", "FSAScheduleRepeatUtil_28"},
            {"十一月", "FSAScheduleRepeatUtil_29"},
            {"十二月", "FSAScheduleRepeatUtil_30"}};

    /**
     * Hour values are written exactly as given, with no range check. For example, {9, 18} sets
     * hours to "9,18".
     */
    public static CronStruct repeatByHour(CronStruct cron, String repeatMode, int[] hour) {
        StringBuilder cronExp = new StringBuilder();
        StringBuilder cronDesc = new StringBuilder();
        for (int h : hour) {
            cronExp.append(h).append(',');
            cronDesc.append(h).append(ResManager.loadKDString("时", "FSAScheduleRepeatUtil_0", "data-fsa-core")).append(',');
        }
        String cronExpStr = cronExp.toString();
        String cronDescStr = cronDesc.toString();
        // Drops the trailing comma left by the loop.
        if (cronExpStr.length() > 0) {
            cronExpStr = cronExpStr.substring(0, cronExpStr.length() - 1);
        } else {
            // An empty array gives "*" (every hour) in mode "mi"; any other mode keeps the current
            // hours field.
            cronExpStr = "mi".equals(repeatMode) ? "*" : cron.getHours();
        }
        // Nothing is added to the description when no hour was chosen.
        if(cronDescStr.length() > 0){
            cron.getDescBuf().append(cronDescStr, 0, cronDescStr.length() - 1);
        }
        cron.setHours(cronExpStr);
        return cron;
    }

    public static CronStruct repeatByMonthDay(CronStruct cron, Date startTime, String dayOrWeek, int[] day, String th, String noWeek) {
        // "w" switches to the ordinal-weekday form, so the day array is ignored.
        if ("w".equals(dayOrWeek)) {
            repeatByNoWeek(cron, th, noWeek);
        } else {
            String conStr = ResManager.loadKDString("的", "FSAScheduleRepeatUtil_3", "data-fsa-core");
            StringBuilder daysbuilder = new StringBuilder();
            String days;
            // a trailing 32 stands for the last day of the month
            if (day.length > 0 && day[day.length - 1] == 32) {
                cron.getDescBuf().append(conStr).append(ResManager.loadKDString("最后一日", "FSAScheduleRepeatUtil_1", "data-fsa-core"));
                // The trailing comma lets the shared strip further down turn this into "L".
                days = "L,";
            } else {
                for (int d : day) {
                    cron.getDescBuf().append(conStr).append(String.format(ResManager.loadKDString("%d日", "FSAScheduleRepeatUtil_2", "data-fsa-core"), d));
                    // Only the first day gets the connector text; each later day is joined with a
                    // comma.
                    conStr = ",";
                    daysbuilder.append(d).append(',');
                }
                days = daysbuilder.toString();
            }
            if (days.length() == 0) {
                if (StringUtils.isBlank(cron.getDayOfMonth())) {
                    // With no days chosen and no current value, the day of the month of the start
                    // time is used.
                    days = String.valueOf(FSAScheduleHelper.getStartTime(startTime).get(Calendar.DATE));
                } else {
                    days = cron.getDayOfMonth();
                }
            }else {
                days = days.substring(0, days.length() - 1);
            }
            cron.setDayOfMonth(days);
            // "?" can only come from an existing field value, and in that case day of week is left
            // unchanged.
            if (!("?").equals(days)) {
                cron.setDayOfWeek("?");
            }
        }
        return cron;
    }

    public static CronStruct repeatByNoWeek(CronStruct cron, String th, String noWeek) {
        if (StringUtils.isNotBlank(th)) {
            try {
                // A bad th, either unparsable or outside 0 to 5, is only logged. The description
                // part is skipped, but the cron fields are still set below.
                int thIdx = "L".equalsIgnoreCase(th) ? 0 : Integer.parseInt(th);
                cron.getDescBuf().append(ResManager.loadKDString(thResArr[thIdx][0], thResArr[thIdx][1], "data-fsa-core"));
            } catch (Exception e) {
                logger.error("repeatByNoWeek：", e);
            }
        }
        if (StringUtils.isNotBlank(noWeek)) {
            try {
                int noWeekIdx = Integer.parseInt(noWeek) - 1;
                cron.getDescBuf().append(ResManager.loadKDString(noWeekResArr[noWeekIdx][0], noWeekResArr[noWeekIdx][1], "data-fsa-core"));
            } catch (Exception e) {
                logger.error("repeatByNoWeek：", e);
            }
        }
        if (StringUtils.isNotBlank(th) && StringUtils.isNotBlank(noWeek)) {
            // This is a string comparison, so among single characters only "1" through "5" pass.
            boolean thFlag = th.compareTo("1") >= 0 && th.compareTo("5") <= 0;
            // 1-7: a weekday, 8: natural day, 9: working day
            if (noWeek.compareTo("1") >= 0 && noWeek.compareTo("8") < 0) {
                if (thFlag) {
                    // For example, noWeek "2" and th "3" give "2#3", the third Monday of the
                    // month.
                    cron.setDayOfWeek(noWeek + "#" + th);
                } else if (th.compareTo("L") == 0) {
                    cron.setDayOfWeek(noWeek + "L");
                }
                cron.setDayOfMonth("?");
            } else if (noWeek.equals("8")) {
                // For natural days, th becomes the day of the month itself, or "L" for the last
                // day.
                if (thFlag) {
                    cron.setDayOfMonth(th);
                } else if (th.compareTo("L") == 0) {
                    cron.setDayOfMonth("L");
                }
                cron.setDayOfWeek("?");
            } else if (noWeek.equals("9")) {
                if (thFlag) {
                    // The weekday number is th plus one. For example, th "2" gives "3#2".
                    String workday = String.valueOf((Integer.parseInt(th) + 1));
                    cron.setDayOfWeek(workday + "#" + th);
                } else if (th.compareTo("L") == 0) {
                    // "6L" means the last Friday of the month. If th is neither "L" nor "1" to
                    // "5", the weekday field stays as it was, but the other field is still set to
                    // "?".
                    cron.setDayOfWeek("6L");
                }
                cron.setDayOfMonth("?");
            }
        }
        return cron;
    }

    public static CronStruct repeatByMonthly(CronStruct cron, int[] month, Date startTime, boolean weekFlag, String th, String noWeek) {
        String conStr = ResManager.loadKDString("的", "FSAScheduleRepeatUtil_3", "data-fsa-core");
        StringBuilder monthbuilder = new StringBuilder();
        for (int m : month) {
            // Month numbers are 1-based.
            int idx = m - 1;
            cron.getDescBuf().append(conStr).append(ResManager.loadKDString(monthResArr[idx][0], monthResArr[idx][1], "data-fsa-core"));
            conStr = ",";
            monthbuilder.append(m).append(',');
        }
        String months = monthbuilder.toString();
        if (months.length() == 0) {
            if (StringUtils.isBlank(cron.getMonth())) {
                // Calendar.MONTH is zero-based, so 1 is added. A start time in March gives "3".
                months = String.valueOf(FSAScheduleHelper.getStartTime(startTime).get(Calendar.MONTH) + 1);
            } else {
                months = cron.getMonth();
            }
        } else {
            months = months.substring(0, months.length() - 1);
        }
        cron.setMonth(months);
        // The month field is set first; after that, ordinal-weekday settings may also change day
        // of month or day of week.
        if (weekFlag) {
            repeatByNoWeek(cron, th, noWeek);
        }
        return cron;
    }

    public static CronStruct repeatByWeek(CronStruct cron, Date startTime, int[] weekday) {
        String conStr = ResManager.loadKDString("的", "FSAScheduleRepeatUtil_3", "data-fsa-core");
        StringBuilder weekDaysbuilder = new StringBuilder();
        for (int w : weekday) {
            // Weekday numbers use 1 for Sunday through 7 for Saturday.
            int idx = w - 1;
            cron.getDescBuf().append(conStr).append(ResManager.loadKDString(noWeekResArr[idx][0], noWeekResArr[idx][1], "data-fsa-core"));
            conStr = ",";
            weekDaysbuilder.append(w).append(',');
        }
        String weekDays = weekDaysbuilder.toString();
        if (weekDays.length() == 0) {
            if (StringUtils.isEmpty(cron.getDayOfWeek())) {
                // DAY_OF_WEEK also uses 1 for Sunday, so the start time's weekday can be used
                // directly as the cron value.
                weekDays = String.valueOf(FSAScheduleHelper.getStartTime(startTime).get(Calendar.DAY_OF_WEEK));
            } else {
                weekDays = cron.getDayOfWeek();
            }
        } else {
            weekDays = weekDays.substring(0, weekDays.length() - 1);
        }
        // An existing "?" day-of-week value leaves day of month untouched. Otherwise day of month
        // is cleared before day of week is written.
        if (!("?").equals(weekDays)) {
            cron.setDayOfMonth("?");
        }
        cron.setDayOfWeek(weekDays);
        return cron;
    }
}
