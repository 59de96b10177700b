/*
 * Lists the finance-analysis task kinds with integer codes and converts codes back to constants.
 * getEnum(Integer) maps each code through a switch and returns null for null or unknown codes.
 * parseEnum extends this to any object by parsing its trimmed string form, and it turns every
 * parse failure into null. Unlike the other enums here, it uses int codes and does not implement
 * IByteCodeEnum.
 */
package kd.data.fsa.common.enums;

/**
 * 财务分析 任务类型
 */
public enum FSAWorkTaskTypeEnum {

    /**
     * 建表
     */
    Create_Table_Task(98),

    /**
     * 删表
     */
    Drop_Table_Task(99),

    /**
     * 确认（删除之前的数据）
     */
    Del_Table_Data_Task(100),

    /**
     * 放弃（回滚确认的数据）
     */
    Rollback_Del_Table_Data_Task(101),

    /**
     * 改变版本状态或者回滚版本数据
     */
    Change_DataVersionStatus_OR_RollBack(102),

    /**
     * 设置默认版本
     */
    Insert_DataVersionTask(103),

    /**
     * 报表同步
     */
    GL_Rpt_Data_Sync_Task(0),

    /**
     * BCM Olap同步
     */
    BCM_OLAP_Data_Sync_Task(20),

    /**
     * BCM_Olap_Group 报表同步
     */
    BCM_OLAP_GROUP_Data_Sync_Task(21),

    /**
     * 单页签指标计算
     */
    Single_Tab_Indicator_Calc_Task(1),

    /**
     * 多页签指标计算
     */
    Multi_Tab_Indicator_Calc_Task(2),

    /**
     * 数据上传
     */
    File_Upload_Data_Task(22),

    /**
     * 完善层次
     */
    Hierarchy_Complete_Task(23);

    /**
     * Codes are not contiguous: they fall in 0 to 2, 20 to 23 and 98 to 103, and every other
     * integer maps to null.
     */
    private int value = 0;

    private FSAWorkTaskTypeEnum(int value) {
        this.value = value;
    }

    /**
     * @return the value
     */
    public int getValue() {
        return value;
    }
    
    public static FSAWorkTaskTypeEnum getEnum(Integer code) {
        if (code == null) {
            return null;
        }
        
        // The null check above is needed because switching on a null Integer would throw
        // NullPointerException while unboxing.
        switch (code) {
            case 0:
                return GL_Rpt_Data_Sync_Task;

            case 1:
                return Single_Tab_Indicator_Calc_Task;

            case 2:
                return Multi_Tab_Indicator_Calc_Task;

            case 20:
                return BCM_OLAP_Data_Sync_Task;

            case 21:
                return BCM_OLAP_GROUP_Data_Sync_Task;

            case 22:
                return File_Upload_Data_Task;

            case 23:
                return Hierarchy_Complete_Task;
            case 98:
                return Create_Table_Task;
            case 99:
                return Drop_Table_Task;
            case 100:
                return Del_Table_Data_Task;
            case 101:
                return Rollback_Del_Table_Data_Task;
            case 102:
                return Change_DataVersionStatus_OR_RollBack;
            case 103:
                return Insert_DataVersionTask;
            default:
                return null;
        }
        
    }

    /**
     * For example, " 98 " trims to 98 and gives Create_Table_Task. "abc" and "98.0" give null
     * because the parse exception is caught, and 5 gives null through the default case.
     */
    public static FSAWorkTaskTypeEnum parseEnum(Object code) {
        if (code == null) {
            return null;
        }
        try {
            return getEnum(Integer.valueOf(code.toString().trim()));
        } catch (Exception ex) {
            return null;
        }

    }
}
