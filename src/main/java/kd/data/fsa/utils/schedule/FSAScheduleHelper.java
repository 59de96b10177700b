/*
 * Manages schedule records ("sch_schedule") and their jobs ("sch_job") through the platform
 * scheduler, and builds Quartz cron expressions with readable descriptions and previews of
 * upcoming fire times. executeSchedule loads a schedule and builds one ScheduleMsgInfo for it with
 * buildScheduleMsgInfo. It then hands every entry's job to dispatchJob, which sets group, type and
 * sharding fields before calling JobClient. scheduleCron fills a CronStruct from the start time
 * and repeat mode, and the preview goes through computeFireTimesStr and getTimesDate. When the
 * interval is above one, setCycleNumSingleAndGetIdx turns the stepped field into "*" so that
 * Quartz lists every candidate, and the interval is then applied by filtering on the matching
 * Calendar field. The FSA distributed cache is shared state, written by executeSchedule.
 */
package kd.data.fsa.utils.schedule;

import com.cronutils.model.CronType;
import com.cronutils.model.definition.CronDefinitionBuilder;
import com.cronutils.parser.CronParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.RouteMode;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.ScheduleMsgInfo;
import kd.bos.schedule.api.ShardingParam;
import kd.bos.schedule.dao.dbImpl.DbJobOperation;
import kd.bos.schedule.executor.JobClient;
import kd.bos.schedule.formplugin.CronStruct;
import kd.bos.schedule.server.ScheduleService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.data.disf.cache.DistributeCache;
import kd.data.disf.cache.IDataCacheModule;
import kd.data.fsa.utils.FSAJSONUtils;

import org.quartz.TriggerUtils;
import org.quartz.impl.triggers.CronTriggerImpl;

/**
 * 作业调度帮助工具类
 *
 */
public class FSAScheduleHelper {

    private static final Log logger = LogFactory.getLog(FSAScheduleHelper.class);

    /**
     * quartz，日历时间的顺序：秒,分钟,小时,日期,月份,星期,年份
     */
    private static final int[] cronDateArr =
        new int[] {Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, Calendar.MONTH,
            Calendar.DAY_OF_WEEK, Calendar.YEAR,};
    
    /**
     * Distributed cache of the FSA module; in this class it is only written, by executeSchedule,
     * which stores "true" under the schedule id after a run that reported no disabled jobs.
     */
    private static final DistributeCache cache = DistributeCache.getCache(IDataCacheModule.FSA);

    /**
     * 加载调度单
     *
     * @param id 调度单ID
     * @return 调度单数据
     */
    public static DynamicObject loadScheduleSingle(final String id) {
        // Loads through the business-data cache; executeSchedule treats a null result as "no such
        // schedule" and returns "false".
        return BusinessDataServiceHelper.loadSingleFromCache(
            // 调度单ID
            id,
            // 调度单标识
            "sch_schedule");
    }

    /**
     * 调度单保存或更新
     *
     * @param dyo 调度单数据
     * @return 返回调度单ID
     */
    public static String saveOrUpdate(final DynamicObject dyo) {
        // Runs the "save" operation in-process rather than through a remote operation service,
        // with default options.
        OperationServiceImpl operationService = new OperationServiceImpl();
        // Only the first id in getSuccessPkIds is returned, so the method expects a single record
        // to be saved successfully; a save with no successful id leaves the list without an
        // element to read.
        OperationResult saveResult = operationService.localInvokeOperation(
            // 保存操作标识
            "save",
            // 调度单数据
            new DynamicObject[] {dyo},
            // 操作参数Option
            OperateOption.create());
        // 获取调度单保存操作结果SuccessPkIds
        return saveResult.getSuccessPkIds().get(0).toString();
    }

    /**
     * 设置调度单和作业状态
     *
     * @param idList 调度单ID集合
     * @param status 状态-禁用或启用
     */
    public static void setScheduleAndJobStatus(final List<String> idList, final String status) {
        // The map holds only the schedules that were found, so the loops below touch only those
        // and not every id in idList.
        Map<Object, DynamicObject> scheduleMap = BusinessDataServiceHelper.loadFromCache(
            // 调度单ID数组
            idList.toArray(),
            // 调度单标识
            "sch_schedule");
        // 为空直接返回
        if (scheduleMap == null || scheduleMap.isEmpty()) {
            return;
        }
        // The same ScheduleManager instance is used for both passes: first the schedules, then the
        // jobs they reference.
        ScheduleManager scheduleManager = ServiceFactory.getService(ScheduleManager.class);
        // Collects each loaded schedule's job_id so that the linked jobs can be loaded and
        // switched in a second pass.
        List<String> jobIdList = new ArrayList<>(idList.size());
        Collection<DynamicObject> schedules = scheduleMap.values();
        // 遍历调度单数据，启用或禁用
        for (DynamicObject dyo : schedules) {
            // The status is changed only in memory here; it is written to the database by the
            // batch update after the loop, while the scheduler is switched at once. A status of
            // "1" enables; any other value disables.
            dyo.set("status", status);
            // 添加作业ID，用于获取作业
            jobIdList.add(dyo.getString("job_id"));

            // 启用，禁用
            if ("1".equals(status)) {
                scheduleManager.enableSchedule(dyo.getString("id"));
            } else {
                scheduleManager.disableSchedule(dyo.getString("id"));
            }
        }
        // 调度单批量更新
        SaveServiceHelper.update(schedules.toArray(new DynamicObject[0]));

        // 加载调度单关联的作业
        Map<Object, DynamicObject> jobMap = BusinessDataServiceHelper.loadFromCache(
            // 作业ID数组
            jobIdList.toArray(),
            // 作业表标识
            "sch_job");
        // 为空直接返回
        if (jobMap == null || jobMap.isEmpty()) {
            // By this point the schedules have already been saved and switched, so a schedule
            // whose job cannot be loaded keeps its new status while no job is changed.
            return;
        }
        Collection<DynamicObject> jobs = jobMap.values();
        // 遍历作业数据，启用或禁用
        for (DynamicObject dyo : jobs) {
            // Same rule as for schedules: "1" enables the job in the scheduler, anything else
            // disables it, and the batch update below saves the new status.
            dyo.set("status", status);
            if ("1".equals(status)) {
                scheduleManager.enableJob(dyo.getString("id"));
            } else {
                scheduleManager.disableJob(dyo.getString("id"));
            }
        }
        // 作业批量更新
        SaveServiceHelper.update(jobs.toArray(new DynamicObject[0]));
    }

    /**
     * 删除调度单和作业
     *
     * @param idList 调度单ID集合
     */
    public static void deleteScheduleAndJob(final List<String> idList) {
        // The schedules are loaded before deletion because their job_id values are needed
        // afterwards to find the jobs, and those values cannot be read once the rows are gone.
        Map<Object, DynamicObject> scheduleMap = BusinessDataServiceHelper.loadFromCache(
            // 调度单ID数组
            idList.toArray(),
            // 调度单标识
            "sch_schedule");
        QFilter filter = new QFilter("id", "in", idList);
        // 删除调度单
        DeleteServiceHelper.delete("sch_schedule", filter.toArray());
        // 为空直接返回
        if (scheduleMap == null || scheduleMap.isEmpty()) {
            // The schedule delete has already run; with nothing loaded there are no job ids, so no
            // jobs are deleted.
            return;
        }
        List<String> jobIdList = new ArrayList<>(idList.size());
        Collection<DynamicObject> schedules = scheduleMap.values();
        for (DynamicObject dyo : schedules) {
            // 添加作业ID，用于获取作业
            jobIdList.add(dyo.getString("job_id"));
        }

        // Deletes exactly the jobs referenced by the loaded schedules, one per schedule, using the
        // job_id values read before deletion.
        filter = new QFilter("id", "in", jobIdList);
        // 删除作业表
        DeleteServiceHelper.delete("sch_job", filter.toArray());
    }

    /**
     * 执行调度单调度
     *
     * @param view 页面视图
     * @param id 调度单ID
     * @return 操作是否成功
     */
    public static String executeSchedule(final IFormView view, final String id) {
        DynamicObject scheduleDyo = loadScheduleSingle(id);
        if (scheduleDyo == null) {
            // The result is a string rather than a boolean: "false" when the schedule or its
            // entries are missing, "true" on a clean run, or else the accumulated error text.
            return "false";
        }        
        DynamicObjectCollection entryCol = scheduleDyo.getDynamicObjectCollection("entryentity");
        if (entryCol == null || entryCol.isEmpty()) {
            return "false";
        }
        // Built once and attached to every job in the loop, so all jobs of one run share the same
        // principal, receiver and notification settings.
        ScheduleMsgInfo scheduleMsgInfo = buildScheduleMsgInfo(scheduleDyo);

        // 遍历调度单作业项
        StringBuilder errMsgBuilder = new StringBuilder();
        DynamicObject job;
        String jobId;
        JobInfo jobInfo;
        for (DynamicObject dynamicObject : entryCol) {
            // 作业
            job = dynamicObject.getDynamicObject("jobnumber");
            // Entry rows with no job selected are skipped and do not count as errors.
            if (job == null) {
                continue;
            }
            // The job primary key is cast to String, so the job dao is looked up by a string id.
            jobId = (String)job.getPkValue();
            // 从调度服务中根据任务id获取jobinfo
            jobInfo = ScheduleService.getInstance().getObjectFactory().getJobDao().get(jobId);
            // 判断是否启用
            if (!jobInfo.isEnable()) {
                // A disabled job is reported here and then still passed on, but dispatchJob
                // returns at once for disabled jobs. As a result it is listed but not run, while
                // the enabled jobs of the same schedule are still dispatched.
                errMsgBuilder.append(String.format(ResManager.loadKDString("%s调度作业,未启用。\r\n", "FSAScheduleHelper_0",
                    "data-fsa-core", new Object[0]), jobInfo.getName()));
            }

            // 设置调度单id
            jobInfo.setScheduleId(id);
            // 设置消息信息
            jobInfo.setScheduleMsgInfo(scheduleMsgInfo);
            // The schedule id and message info are set on the JobInfo before dispatch so the run
            // can be traced back to this schedule.
            dispatchJob(jobInfo);
        }

        // 存在错误信息，展示错误信息
        if (errMsgBuilder.length() > 0) {
            // When any job was disabled, the messages are shown in the modal form
            // "sch_scheduletip_details" through its "errMsg" parameter, and the cache is not
            // updated.
            FormShowParameter showParameter = new FormShowParameter();
            String errMsg = errMsgBuilder.toString();
            // 设置错误信息
            showParameter.setCustomParam("errMsg", errMsg);
            // 错误信息展示窗口-标识
            showParameter.setFormId("sch_scheduletip_details");
            // 弹出式打开
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            view.showForm(showParameter);
        } else {
            // "true" is appended only on this branch, so the return value is exactly "true" when
            // no job was reported.
            errMsgBuilder.append("true");
            view.showMessage(ResManager.loadKDString("调度作业已执行，请稍后查询运行日志列表。", "FSAScheduleHelper_1", "data-fsa-core",
                new Object[0]));
            cache.put(id, "true");
        }
        return errMsgBuilder.toString();
    }

    /**
     * 根据所选数据创建cron表达式
     *
     * @param repeatMode 重复模式
     * @param startTime 开始时间
     * @param cycleNum 重复间隔
     * @return 重复描述
     */
    public static Map<String, Object> scheduleCron(final String repeatMode, final Date startTime, int cycleNum,
        final int[] hour, final int[] weekday, final int[] day, final boolean weekFlag, final String th,
        final String noWeek, final int[] month, final String dayOrWeek, final String cronStr) {
        // Holds "txtdesc" in every case and "plan" (the CronStruct) only for modes whose cron is
        // built here; "n", "def" and an empty mode return the description alone.
        Map<String, Object> resultMap = new HashMap<>(2);
        // An empty repeat mode means a one-off event, so no cron is built.
        if (StringUtils.isEmpty(repeatMode)) {
            resultMap.put("txtdesc", ResManager.loadKDString("事件不重复", "FSAScheduleHelper_5", "data-fsa-core", new Object[0]));
            return resultMap;
        }
        CronStruct cron = new CronStruct();
        // A null start time falls back to the current time, via getStartTime.
        Calendar crStartTime = getStartTime(startTime);
        // The defaults describe a single firing at the start minute: seconds 0, the start's
        // minute, hour, day, month and year. Day-of-week is "?" because Quartz needs one of
        // day-of-month and day-of-week left unspecified. The modes below loosen these fields.
        cron.setSeconds("0");
        cron.setMinutes(String.valueOf(crStartTime.get(Calendar.MINUTE)));
        cron.setHours(String.valueOf(crStartTime.get(Calendar.HOUR_OF_DAY)));
        cron.setDayOfMonth(String.valueOf(crStartTime.get(Calendar.DAY_OF_MONTH)));
        // Calendar.MONTH counts from 0 and cron months from 1, hence the +1. For example, a start
        // at 14:30 on day 5 of Calendar month 2 yields "0 30 14 5 3 ?" plus the year.
        cron.setMonth(String.valueOf(crStartTime.get(Calendar.MONTH) + 1));
        cron.setDayOfWeek("?");
        cron.setYear(String.valueOf(crStartTime.get(Calendar.YEAR)));

        cron.getDescBuf().append(ResManager.loadKDString("事件将于", "FSAScheduleHelper_2", "data-fsa-core", new Object[0]));
        String startTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(crStartTime.getTime());
        cron.getDescBuf().append(startTimeStr).append(ResManager.loadKDString("起，\r\n", "FSAScheduleHelper_3", "data-fsa-core",
            new Object[0]));

        switch (repeatMode) {
            case "n":
                resultMap.put("txtdesc", ResManager.loadKDString("事件不重复", "FSAScheduleHelper_5", "data-fsa-core", new Object[0]));
                return resultMap;
            // Minute mode. repeatByHour runs first and the minute field is then overwritten, so
            // the step wins. A cycle of 15 gives "0/15", firing at minutes 0, 15, 30 and 45; a
            // cycle of 1 or less gives "*".
            case "mi":
                FSAScheduleRepeatUtil.repeatByHour(cron, repeatMode, hour);
                cron.getDescBuf().append(ResManager.loadKDString("每", "FSAScheduleHelper_6", "data-fsa-core", new Object[0])).append(cycleNum)
                    .append(ResManager.loadKDString("分钟重复。", "FSAScheduleHelper_7", "data-fsa-core", new Object[0]));
                if (cycleNum > 1) {
                    cron.setMinutes("0/" + cycleNum);
                } else {
                    cron.setMinutes("*");
                }
                // Day, month and year are opened up so that the expression recurs instead of being
                // pinned to the start date.
                cron.setDayOfMonth("*");
                cron.setMonth("*");
                cron.setDayOfWeek("?");
                cron.setYear(null);
                break;
            case "h":
                cron.getDescBuf().append(ResManager.loadKDString("每", "FSAScheduleHelper_6", "data-fsa-core", new Object[0])).append(cycleNum)
                    .append(ResManager.loadKDString("小时重复。", "FSAScheduleHelper_8", "data-fsa-core", new Object[0]));
                // Hour steps are capped at 23. For example, a cycle of 30 becomes "0/23", which
                // fires at hours 0 and 23 only. The capped value also reaches the preview below.
                if (cycleNum > 1) {
                    cycleNum = Math.min(cycleNum, 23);
                    cron.setHours("0/" + cycleNum);
                } else {
                    cron.setHours("*");
                }
                cron.setDayOfMonth("*");
                cron.setMonth("*");
                cron.setDayOfWeek("?");
                cron.setYear(null); 
                break;
            case "d":
                // Day steps start at the start day and are capped at 31. A start on day 5 with a
                // cycle of 10 gives "5/10", meaning days 5, 15 and 25 of each month.
                if (cycleNum > 1) {
                    cycleNum = Math.min(cycleNum, 31);
                    String dayStr = String.valueOf(crStartTime.get(Calendar.DAY_OF_MONTH));
                    cron.setDayOfMonth(dayStr + "/" + cycleNum);
                    cron.getDescBuf().append(ResManager.loadKDString("每月", "FSAScheduleHelper_9", "data-fsa-core", new Object[0])).append(dayStr)
                        .append(ResManager.loadKDString("日", "FSAScheduleHelper_11", "data-fsa-core", new Object[0]))
                        .append(ResManager.loadKDString("开始", "FSAScheduleHelper_10", "data-fsa-core", new Object[0]));
                } else {
                    cron.setDayOfMonth("*");
                }
                cron.getDescBuf().append(ResManager.loadKDString("每", "FSAScheduleHelper_6", "data-fsa-core", new Object[0])).append(cycleNum)
                    .append(ResManager.loadKDString("天", "FSAScheduleHelper_12", "data-fsa-core", new Object[0]));
                FSAScheduleRepeatUtil.repeatByHour(cron, repeatMode, hour);
                cron.setMonth("*");
                cron.setDayOfWeek("?");
                cron.setYear(null);
                cron.getDescBuf().append(ResManager.loadKDString("重复。", "FSAScheduleHelper_13", "data-fsa-core", new Object[0]));
                break;
            // Weekly mode fixes the interval text and opens day, month and year; the weekdays are
            // applied by repeatByWeek and the time of day afterwards by repeatByHour.
            case "w":
                cron.getDescBuf().append(ResManager.loadKDString("每", "FSAScheduleHelper_6", "data-fsa-core", new Object[0])).append(cycleNum)
                    .append(ResManager.loadKDString("周", "FSAScheduleHelper_14", "data-fsa-core", new Object[0]));
                cron.setDayOfMonth("*");
                cron.setMonth("*");
                cron.setYear(null);
               
                FSAScheduleRepeatUtil.repeatByWeek(cron, startTime, weekday);
                FSAScheduleRepeatUtil.repeatByHour(cron, repeatMode, hour);
                cron.getDescBuf().append(ResManager.loadKDString("重复。", "FSAScheduleHelper_13", "data-fsa-core", new Object[0]));
                break;
            case "m":
                // Month steps start at the start month and are capped at 12. A start in Calendar
                // month 2 (cron month 3) with a cycle of 2 gives "3/2", meaning months 3, 5, 7, 9
                // and 11.
                if (cycleNum > 1) {
                    cycleNum = Math.min(cycleNum, 12);
                    String monthStr = String.valueOf(crStartTime.get(Calendar.MONTH) + 1);
                    cron.setMonth(monthStr + "/" + cycleNum);
                    cron.getDescBuf().append(ResManager.loadKDString("从", "FSAScheduleHelper_15", "data-fsa-core", new Object[0])).append(monthStr)
                        .append(ResManager.loadKDString("月", "FSAScheduleHelper_16", "data-fsa-core", new Object[0]))
                        .append(ResManager.loadKDString("开始", "FSAScheduleHelper_10", "data-fsa-core", new Object[0]));
                } else {
                    cron.setMonth("*");
                }
                cron.getDescBuf().append(ResManager.loadKDString("每", "FSAScheduleHelper_6", "data-fsa-core", new Object[0])).append(cycleNum)
                    .append(ResManager.loadKDString("月", "FSAScheduleHelper_16", "data-fsa-core", new Object[0]));
                cron.setYear(null);
               
                // Applies the chosen day of the month, or weekday pattern, after the month field
                // is set, then the hours.
                FSAScheduleRepeatUtil.repeatByMonthDay(cron, startTime, dayOrWeek, day, th, noWeek);

                FSAScheduleRepeatUtil.repeatByHour(cron, repeatMode, hour);
                cron.getDescBuf().append(ResManager.loadKDString("重复。", "FSAScheduleHelper_13", "data-fsa-core", new Object[0]));
                break;
            case "q":
            case "y":
                 // Math.min forces the cycle to at most 1 for quarter and year modes, so the
                 // description always says "every 1" and the preview never takes the
                 // interval-filtering path in getTimesDate.
                 cycleNum = Math.min(cycleNum, 1);
                cron.getDescBuf().append(ResManager.loadKDString("每", "FSAScheduleHelper_6", "data-fsa-core", new Object[0])).append(cycleNum)
                    .append(ResManager.loadKDString("年", "FSAScheduleHelper_17", "data-fsa-core", new Object[0]));
                cron.setYear(null);
                FSAScheduleRepeatUtil.repeatByMonthly(cron, month, startTime, weekFlag, th, noWeek);
                // Only quarter mode also applies the day-of-month selection; yearly mode relies on
                // repeatByMonthly alone.
                if ("q".equals(repeatMode)) {
                    FSAScheduleRepeatUtil.repeatByMonthDay(cron, startTime, dayOrWeek, day, th, noWeek);
                }
                FSAScheduleRepeatUtil.repeatByHour(cron, repeatMode, hour);
                cron.getDescBuf().append(ResManager.loadKDString("重复。", "FSAScheduleHelper_13", "data-fsa-core", new Object[0]));
                break;
            // Custom mode uses the caller's cron string as it is; only a description is returned,
            // with no "plan".
            case "def":
                resultMap.put("txtdesc", genDefDesc(cronStr, crStartTime, cycleNum));
                return resultMap;
            // An unknown mode keeps the one-off defaults and still gets a preview and a "plan".
            default:
                break;
        }
        cron.getDescBuf().append(ResManager.loadKDString("\r\n预计最近十次执行时间：\r\n", "FSAScheduleHelper_4", "data-fsa-core", new Object[0]));
        // The preview uses the CronStruct's string form as the expression, starts at the start
        // time, lists 10 times and uses the capped cycleNum, so stepped fields are filtered as in
        // getTimesDate.
        cron.getDescBuf().append(computeFireTimesStr(cron.toString(), crStartTime.getTime(), 10, cycleNum));
        resultMap.put("txtdesc", cron.getDescBuf().toString());
        resultMap.put("plan", cron);
        return resultMap;
    }

    /**
     * Builds the same header as scheduleCron, followed by up to ten fire times of the custom
     * expression; with an empty expression only the header and the start time remain.
     */
    private static String genDefDesc(final String cronStr, final Calendar crStartTime, final int cycleNum) {
        StringBuilder descBuilder = new StringBuilder();
        descBuilder.append(ResManager.loadKDString("事件将于", "FSAScheduleHelper_2", "data-fsa-core", new Object[0]));
        String startTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(crStartTime.getTime());
        descBuilder.append(startTimeStr).append(ResManager.loadKDString("起，\r\n", "FSAScheduleHelper_3", "data-fsa-core", new Object[0]));
        descBuilder.append(ResManager.loadKDString("\r\n预计最近十次执行时间：\r\n", "FSAScheduleHelper_4", "data-fsa-core", new Object[0]));
        // 表达式为空，返回开始时间
        if (StringUtils.isEmpty(cronStr)) {
            return descBuilder.toString();
        }
        descBuilder.append(computeFireTimesStr(cronStr, crStartTime.getTime(), 10, cycleNum));
        return descBuilder.toString();
    }

    /**
     * 获取开始时间
     *
     * @param startTime 开始时间
     */
    public static Calendar getStartTime(final Date startTime) {
        // Starts from the current time and replaces it with startTime when one is given, so
        // callers never receive null.
        Calendar crStartTime = Calendar.getInstance();
        if (startTime != null) {
            crStartTime.setTimeInMillis(startTime.getTime());
        }
        return crStartTime;
    }

    /**
     * 计算最近numTimes次执行时间
     *
     * @param cronExp cron表达式
     * @param startTime 开始时间
     * @param numTimes 次数
     * @return 返回最近次执行时间的字符串
     */
    private static String computeFireTimesStr(final String cronExp, final Date startTime, final Integer numTimes,
        final int cycleNum) {
        // A new formatter is made for each call. Times are joined with ",\r\n". A parse failure is
        // logged and yields "", and an empty list of times also yields "".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            List<Date> dateList = getTimesDate(cronExp, startTime, numTimes, cycleNum);
            // 将日期转化为字符串
            List<String> dateStr = new ArrayList<>(dateList.size());
            for (Date date : dateList) {
                dateStr.add(dateFormat.format(date));
            }
            return String.join(",\r\n", dateStr);
        } catch (ParseException e) {
            logger.error("computeFireTimesStr：", e);
        }
        return "";
    }

    /**
     * 计算最近numTimes次执行时间
     *
     * @param cronExp cron表达式
     * @param startTime 开始时间
     * @param numTimes 次数
     * @return 返回最近次执行时间
     * @throws ParseException 表达式解析失败
     */
    private static List<Date> getTimesDate(final String cronExp, final Date startTime, final Integer numTimes,
        final int cycleNum) throws ParseException {

        // An index of -1 means no stepped field; otherwise it is the position of the first field
        // with "/", in the second-to-year order of cronDateArr.
        int cronDateIdx = -1;
        // Only an interval above one uses the filtering path; otherwise the expression is
        // evaluated unchanged at the end of the method.
        if (cycleNum > 1) {
            // 将带“/”的字段替换为*
            Object[] objArr = setCycleNumSingleAndGetIdx(cronExp);
            // The index selects the Calendar field that the interval is applied to: 1 is MINUTE, 2
            // HOUR_OF_DAY, 3 DAY_OF_MONTH, 4 MONTH.
            cronDateIdx = (int)objArr[0];
            // 间隔为1的表达式
            String cronExpNew = (String)objArr[1];
            // The trigger runs on the expression with the stepped field replaced by "*", so Quartz
            // returns every candidate at step 1 and the loop below picks every cycleNum-th one.
            CronTriggerImpl cronTriggerImpl = new CronTriggerImpl();
            cronTriggerImpl.setCronExpression(cronExpNew);
            cronTriggerImpl.setStartTime(startTime);
            // 根据Cron表达式和开始日期等参数，计算分解的执行时间
            List<Date> cronDateList = TriggerUtils.computeFireTimes(cronTriggerImpl, null, numTimes);
            // With no "/" in the expression the index stays -1 and the step-1 list is returned
            // without filtering; so is an empty list, when there is no fire time.
            if (cronDateIdx > -1 && !cronDateList.isEmpty()) {
                // 按间隔筛选执行时间
                List<Date> dateNewList = new ArrayList<>(numTimes);
                // 对应的日历字段
                int cronDate = cronDateArr[cronDateIdx];
                // calComp starts at the first candidate, so that candidate is always kept; it
                // marks the next field value the filter is waiting for.
                Calendar calComp = Calendar.getInstance();
                // 比较日历时间
                calComp.setTime(cronDateList.get(0));
                Calendar calTemp = Calendar.getInstance();

                // 记录次数
                int cnt = 0;

                // The loop ends when numTimes dates are collected or no candidate is left; each pass
                // asks for another numTimes candidates, starting one second after the last one seen.
                while (true) {
                    // A candidate is kept when its field equals calComp's. When it differs and
                    // calComp is earlier, calComp moves ahead by cycleNum. Example for minutes
                    // with cycle 15 and one candidate per minute from 10:00: 10:00 is kept; at
                    // 10:01 calComp moves to 10:15, which does not match; 10:02 to 10:14 are
                    // skipped because calComp is later; 10:15 matches and is kept; at 10:16
                    // calComp moves to 10:30.
                    for (Date date : cronDateList) {
                        calTemp.setTime(date);
                        // 符合设置的间隔数，收集日期时间
                        if (calComp.get(cronDate) == calTemp.get(cronDate)) {
                            cnt = cnt + 1;
                            dateNewList.add(date);
                            if (cnt == numTimes) {
                                return dateNewList;
                            }
                        } else {
                            // 默认间隔是一，此处控制间隔
                            if (calComp.compareTo(calTemp) < 0) {
                                // Only the field value is compared, not the full timestamp, and
                                // Calendar.add carries into the higher fields as needed.
                                calComp.add(cronDate, cycleNum);

                                // 符合设置的间隔数，收集日期时间
                                if (calComp.get(cronDate) == calTemp.get(cronDate)) {
                                    cnt = cnt + 1;
                                    dateNewList.add(date);
                                    if (cnt == numTimes) {
                                        return dateNewList;
                                    }
                                }
                            }
                        }
                    }
                    // 从最后一次执行时间之后继续计算
                    cronTriggerImpl.setStartTime(new Date(cronDateList.get(cronDateList.size() - 1).getTime() + 1000));
                    // The same trigger is reused with its new start time, so each batch continues
                    // right after the previous one.
                    cronDateList = TriggerUtils.computeFireTimes(cronTriggerImpl, null, numTimes);
                    if (cronDateList.isEmpty()) {
                        // Returns fewer than numTimes dates when the schedule runs out of
                        // candidates, for example when the expression has a fixed year.
                        return dateNewList;
                    }
                }
            }
            // Reached when no field contains "/" or Quartz found no fire time; the unfiltered
            // step-1 list is returned.
            return cronDateList;
        }
        // With an interval of one or less, steps written in the expression are left for Quartz to
        // evaluate.
        CronTriggerImpl cronTriggerImpl = new CronTriggerImpl();
        cronTriggerImpl.setCronExpression(cronExp);
        cronTriggerImpl.setStartTime(startTime);
        // 根据Cron表达式和开始日期等参数，计算分解的执行时间
        return TriggerUtils.computeFireTimes(cronTriggerImpl, null, numTimes);
    }

    /**
     * 最多计算numTimes次执行时间
     *
     * @param cronExp cron表达式
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param numTimes 次数
     * @param cycleNum 间隔
     * @return 返回最近次执行时间
     */
    public static List<Date> computeFireTimesDate(final String cronExp, final Date startTime, final Date endTime,
        final Integer numTimes, final int cycleNum) {
        try {
            // An empty expression yields an empty list and never reaches the parser.
            if (StringUtils.isEmpty(cronExp)) {
                return Collections.emptyList();
            }
            // 根据Cron表达式和开始日期等参数，计算分解的执行时间
            List<Date> dates = getTimesDate(cronExp, startTime, numTimes, cycleNum);
            // Only an initial capacity; the list still grows to hold every date kept.
            List<Date> returnList = new ArrayList<>(numTimes / 2);
            // Dates are taken in order until the first one after endTime; a date equal to endTime
            // is kept. For example, with an end of 10:20 and times 10:00, 10:15 and 10:30, the
            // result is the first two.
            if (endTime != null) {
                // 只保留不晚于结束时间的日期
                for (Date date : dates) {
                    if (endTime.compareTo(date) < 0) {
                        return returnList;
                    }
                    returnList.add(date);
                }
                return returnList;
            }
            return dates;
        } catch (ParseException e) {
            // A parse failure is logged and yields an empty list rather than an exception.
            logger.error("computeFireTimesDate：", e);
            return Collections.emptyList();
        }
    }

    /**
     * 构建调度消息信息
     * 
     * @param scheduleDyo 调度单
     * @return 调度消息
     */
    private static ScheduleMsgInfo buildScheduleMsgInfo(final DynamicObject scheduleDyo) {
        // Copies the schedule's notification settings into the message sent with each job.
        ScheduleMsgInfo msgInfo = new ScheduleMsgInfo();
        // 调度负责人
        DynamicObject schPrincipal = scheduleDyo.getDynamicObject("schprincipal");
        if (schPrincipal == null) {
            // A missing principal, and below a missing receiver, is stored as 0L; when present,
            // the primary key is cast to Long.
            msgInfo.setSchPrincipal(0L);
        } else {
            msgInfo.setSchPrincipal((Long)schPrincipal.getPkValue());
        }
        // 消息接收人
        DynamicObject msgReceiver = scheduleDyo.getDynamicObject("msgreceiver");
        if (msgReceiver == null) {
            msgInfo.setMsgreceiver(0L);
        } else {
            msgInfo.setMsgreceiver((Long)msgReceiver.getPkValue());
        }
        // 是否失败通知
        msgInfo.setFailNotify(scheduleDyo.getBoolean("sfailnotify"));
        // 是否成功通知
        msgInfo.setSuccessNotify(scheduleDyo.getBoolean("ssuccessnotify"));
        // 通知类型
        msgInfo.setNotifyType(scheduleDyo.getString("snotifytype"));
        // 消息内容
        msgInfo.setMsgContent(scheduleDyo.getString("smsgcontent"));
        // 是否超时
        msgInfo.setTimeOut(scheduleDyo.getBoolean("stimeout"));
        return msgInfo;
    }

    /**
     * Prepares a JobInfo and sends it to JobClient once, or once per shard in sharding mode;
     * disabled jobs are not sent.
     */
    private static void dispatchJob(final JobInfo jobInfo) {
        // 判断是否启用
        if (!jobInfo.isEnable()) {
            return;
        }
        // A job with no app id is attributed to "fsa".
        if (StringUtils.isEmpty(jobInfo.getAppId())) {
            // 设置应用id
            jobInfo.setAppId("fsa");
        }
        // Group 0 stays for jobs with no retries and random routing (or none set); otherwise
        // getGroupMax supplies the group id.
        long groupId = 0;
        // Defaults applied before the checks: group 0, business job type, and one execution.
        jobInfo.setGroupId(groupId);
        jobInfo.setJobType(JobType.BIZ);
        jobInfo.setExecuteTime(1);
        // 如果需要重试或者路由模式不是随机路由，则设置组ID
        if (jobInfo.getRetryTime() > 0 || (jobInfo.getRouteMode() != null && !jobInfo.getRouteMode().equals(RouteMode.RAMDOM))) {
            // the same groupId means the same group
            groupId = DbJobOperation.getGroupMax();
            // Jobs with retries or non-random routing get a group id from
            // DbJobOperation.getGroupMax instead of 0.
            jobInfo.setGroupId(groupId);
        }
        // 如果是分片任务模式
        if (jobInfo.getRouteMode() != null && jobInfo.getRouteMode().equals(RouteMode.SHARDINGTASK)) {
            // jobInfo获取参数
            Map<String, Object> params = jobInfo.getParams();
            // Sharding applies only when the job has parameters; otherwise the job falls through
            // to the single dispatch at the end.
            if (params != null && params.size() > 0) {
                // 分片参数
                Object shareParams = params.get("SHAREPARAMS");
                // 为空直接返回
                if (shareParams == null) {
                    // In sharding mode with parameters but no "SHAREPARAMS" entry, the method
                    // returns without dispatching the job at all.
                    return;
                }
                List<ShardingParam> shareParamList = new ArrayList<>();
                try {
                    // "SHAREPARAMS" is read first as a JSON list of ShardingParam. If that fails,
                    // it is read as a JSON object and each key/value pair becomes one
                    // ShardingParam.
                    shareParamList = FSAJSONUtils.jsonCastToList((String)shareParams, ShardingParam.class);
                } catch (Exception e) {
                    logger.error("dispatchJob：", e);
                    HashMap<String, String> shareParamMap = FSAJSONUtils.cast((String)shareParams, HashMap.class);
                    ShardingParam shardingParam;
                    for (Map.Entry<String, String> paramEntry : shareParamMap.entrySet()) {
                        shardingParam = new ShardingParam(paramEntry.getKey(), paramEntry.getValue());
                        shareParamList.add(shardingParam);
                    }
                }
                // Shard indexes start at 1.
                int index = 0;

                // 遍历分片参数
                for (ShardingParam shardingParam : shareParamList) {
                    // The same JobInfo is updated and dispatched once per shard. With 3 shards it
                    // is sent three times with indexes 1, 2 and 3, each time with an execute count
                    // of 3.
                    index++;
                    // 设置分片参数
                    jobInfo.setShardingParam(shardingParam);
                    jobInfo.setShareIndex(index);
                    // 分片参数数量
                    jobInfo.setExecuteTime(shareParamList.size());
                    // 调度客户端执行
                    JobClient.dispatch(jobInfo);
                }
                // Returning here stops the single dispatch below; an empty shard list dispatches
                // nothing.
                return;
            }
        }
        // Reached for jobs that are not sharded, and for sharded jobs with no parameters.
        JobClient.dispatch(jobInfo);
    }

    /**
     * Accepts a Quartz expression only if cron-utils parses it and its first two fire times are at
     * least one minute apart. For example, "0 * * * * ?" gives 60000 ms and is accepted, while
     * "0/30 * * * * ?" gives 30000 ms and is rejected. Only the gap between the first two times is
     * measured. Any exception, including fewer than two fire times, is logged and returns false.
     */
    public static boolean checkCron(final String cron) {
        try {
            CronParser parser = new CronParser(CronDefinitionBuilder.instanceDefinitionFor(CronType.QUARTZ));
            // 检查合法性
            parser.parse(cron);

            CronTriggerImpl cronTriggerImpl = new CronTriggerImpl();
            cronTriggerImpl.setCronExpression(cron);

            // 由表达式计算后续2次执行日期
            List<Date> dates = TriggerUtils.computeFireTimes(cronTriggerImpl, null, 2);

            long leadTime = Math.abs(dates.get(1).getTime() - dates.get(0).getTime());
            // 执行时间间隔不小于1分钟
            if (leadTime >= 60000) {
                return true;
            }
        } catch (Exception e) {
            logger.error("checkCron：", e);
        }
        return false;
    }
    
    /**
     * 获取调用端ip
     * 
     * @return 调用端ip地址
     */
    public static String getHostIpAddress() {
        // Takes the login IP from the request context. A comma-separated value keeps its first
        // part, so "a,b" becomes "a"; an empty value becomes "" and is logged.
        String loginIP = RequestContext.get().getLoginIP();
        if (StringUtils.isEmpty(loginIP)) {
            logger.error("getHostIpAddress：ip获取为空");
            loginIP = "";
        } else {
            loginIP = loginIP.split(",")[0];
        }
        // Values longer than 20 characters are logged and cut to their first 20 characters.
        if (loginIP.length() > 20) {
            logger.error("getHostIpAddress：ip分隔符或版本更换，原ip：" + loginIP);
            loginIP = loginIP.substring(0, 20);
        }
        return loginIP;
    }

    /**
     * 替换时间，只允许1个时间带有/符
     * 
     * @param cron cron 表达式
     * @return 第0位返回带“/”符的下标，第1位返回处理后的cron
     */
    public static Object[] setCycleNumSingleAndGetIdx(final String cron) {
        // Slot 0 holds the index of the first field containing "/", or -1 if there is none; slot 1
        // holds the expression with that field replaced by "*".
        Object[] objArr = new Object[2];
        objArr[0] = -1;
        String cronNew = cron;
        if (cron.contains("/")) {
            // Fields are split on single spaces and only the first stepped field is replaced. For
            // example, "0 0/15 8 * * ?" gives index 1 and "0 * 8 * * ?", and index 1 maps to
            // MINUTE in cronDateArr.
            String[] crones = cron.split(" ");
            for (int i = 0; i < crones.length; i++) {
                if (crones[i].contains("/")) {
                    crones[i] = "*";
                    objArr[0] = i;
                    break;
                }
            }
            cronNew = String.join(" ", crones);
        }
        objArr[1] = cronNew;
        return objArr;
    }
    
}
