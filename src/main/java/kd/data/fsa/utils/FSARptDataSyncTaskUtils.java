/*
 * Stores a status callback as a string on a fsa_rptdata_synctask record and rebuilds it later.
 * updateRptDataSyncTaskInfo writes the string into staticstatus_info_tag. getWorkTaskStatusEvent
 * reads that field back as a JSON array whose first element names the class to instantiate.
 */
package kd.data.fsa.utils;

import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.data.disf.event.IWorkTaskStatusEvent;
import kd.data.disf.utils.IDataBeanUtil;
import kd.data.disf.utils.IDataValueUtil;

/**
 * FSA数据同步task工具类
 */
public class FSARptDataSyncTaskUtils {

    /**
     * 更新数据同步任务的状态缓存信息
     *
     * @param taskId 数据同步任务ID
     * @param cacheStatusStr 缓存字符串值
     */
    public static void updateRptDataSyncTaskInfo(Long taskId, String cacheStatusStr) {
        // taskId is unboxed for this comparison, so it must be non-null; a zero or negative id
        // skips the write without any error.
        if (taskId > 0) {
            DynamicObject dynObj = BusinessDataServiceHelper.loadSingle(taskId, "fsa_rptdata_synctask");
            dynObj.set("staticstatus_info_tag", cacheStatusStr);
            SaveServiceHelper.update(dynObj);
        }
    }

    /**
     * 获取任务状态回调对象
     *
     * @param taskId 数据同步任务ID
     * @return 任务状态回调对象，无缓存信息时返回null
     */
    public static IWorkTaskStatusEvent getWorkTaskStatusEvent(Long taskId) {
        IWorkTaskStatusEvent statusEvent = null;
        DynamicObject dynObj = BusinessDataServiceHelper.loadSingle(taskId, "fsa_rptdata_synctask");
        String taskStatusEventJson = dynObj.getString("staticstatus_info_tag");
        if (StringUtils.isNotEmpty(taskStatusEventJson)) {
            JSONArray jsonArray = IDataValueUtil.toJSONArray(taskStatusEventJson);
            // A null or empty array gives null, the same result as an empty field.
            if (jsonArray == null || jsonArray.isEmpty()) {
                return null;
            }
            // The first element is used as a class name, and that class is instantiated with the
            // whole array passed as its single argument.
            statusEvent = (IWorkTaskStatusEvent) IDataBeanUtil
                .getClassNewInstance(IDataBeanUtil.getClassByName(String.valueOf(jsonArray.get(0))), new Object[] {jsonArray});
        }
        return statusEvent;
    }

}
