/*
 * Lists the form and entity identifiers the FSA code loads or opens, such as report, mapping,
 * synchronisation, import, scheduling and easy-mode entities. Most values carry the "fsa_" prefix
 * that FSACommonConstant.buildEntityName adds, so a name built from a suffix matches the constant.
 * Others point at entities with "bcm_", "sch_", "msg_", "bd_" and "perm_" prefixes.
 * EN_FSA_TASK_CONTROL_CONFIG is the entity that FSATaskControlConfigCacheService queries by
 * number. EN_FSA_HISTORY_DATA_SYNCTASK is the only value written in upper case, so it must be used
 * exactly as spelled.
 */
package kd.data.fsa.common.constant;

/**
 * 实体
 */
public final class FSAEntityConstant {

    /**
     * The bcm_ identifiers name dimension and organisation member entities without the fsa_
     * prefix, so buildEntityName cannot produce them.
     */
    public static final String EN_BCM_FORM_DIMENSION = "bcm_dimension";    //系统维度
    /**
     * This and EN_BCM_ORGMEMBERPART_ENTITY share the same comment but hold different entity
     * identifiers, "bcm_entitymembertree" and "bcm_entitymemberpart".
     */
    public static final String EN_BCM_ORGMEMBER_ENTITY = "bcm_entitymembertree";               //组织架构-维度成员
    /**
     * Marked as the newer organisation member entity; it differs from the tree entity above in
     * value.
     */
    public static final String EN_BCM_ORGMEMBER = "bcm_entitymember";               //组织架构-维度成员-new
    public static final String EN_BCM_ORGMEMBERPART_ENTITY = "bcm_entitymemberpart";               //组织架构-维度成员
    //科目
    public static final String KEY_FSA_RPTITEMS="fsa_rptitems";
    //标准报表
    public static final String FORMID_FSA_STDRPTS = "fsa_stdrpts";
    //标准报表映射
    public static final String FORMID_FSA_RPTMAPPINGS = "fsa_rptmappings";
    /**
     * Entry entity of the standard report mapping form FORMID_FSA_RPTMAPPINGS, named with a
     * shortened "rptmappingent" suffix.
     */
    public static final String EN_FSA_RPTIDXRPTENT = "fsa_rptmappingent";

    /**
     * Form identifier for generating mock data; it follows the same fsa_ naming as the report
     * forms.
     */
    public static final String KEY_FSA_MOCKDATA_GEN = "fsa_mockdata_gen";
    /**
     * Report indicator entity; its value equals buildEntityName("rptindicators").
     */
    public static final String KEY_FSA_RPTINDICATORS = "fsa_rptindicators";
    //标准报表编制设计日志
    public static final String EN_FSA_RPTDATA_SYNCLOG= "fsa_rptdata_synclog";
    //编辑
    public static final String KEY_FSA_RPTMAPPINGS_EDIT= "fsa_rptmappings_edit";
    //标准设计
    public static final String EN_RPTSCHEMA_CONFIG = "fsa_rptschema_config";
    //资产负债表
    public static final String EN_RPT_BALANCE = "fsa_rptbalance";
    //现金流量表
    public static final String EN_RPT_CASHFLOW = "fsa_rptcashflow";
    //利润表
    public static final String EN_RPT_INCOME_STATE = "fsa_rptincomestat";
    //资产负债表-利润表
    public static final String EN_RPT_IDX_FACTS = "fsa_rptidxfacts";
    //同步任务
    public static final String EN_FSA_RPTDATA_SYNCTASK="fsa_rptdata_synctask";

    /**
     * Separate form for adding synchronisation tasks, kept distinct from EN_FSA_RPTDATA_SYNCTASK.
     */
    public static final String EN_FSA_RPTDATA_ADDSYNCTASK="fsa_rptdata_addsynctask";
    //数据采集
    public static final String EN_FSA_DATA_COLLECTION="fsa_data_collection";
    //场景参数配置
    public static final String EN_FSA_SYNCPARAM="fsa_syncparam";
    //同步参数
    public static final String EN_FSA_TABLECONFIG ="fsa_number_name_config";

    //选择数据源类型
    public static final String EN_FSA_CHOOSEDATASRCTYPE = "fsa_choosedatasrctype";

    //临时取数任务
    public static final String EN_DYNAMICDATAPREVIEW = "fsa_dynamicdatapreview";

    //层次调整
    public static final String EN_FSA_HIERARCHY_ADJUST_SET = "fsa_hierarchy_adjust_set";
    //数据方案
    public static final String EN_FSA_DATA_SCHEME = "fsa_data_scheme";
    //源系统参数设置
    public static final String EN_FSA_SRCPARAM_SETTING = "fsa_srcparam_setting";


    //组合字段设置
    public static final String EN_FSA_COMBFIELD_SETTING = "fsa_combfield_setting";

    //轻分析同步
    public static final String EN_FSA_RPTFACTS_QING = "fsa_rptfacts_qing";

    //历史数据填报配置(波动率)
    public static final String EN_FSA_HISTORY_SET = "fsa_history_set";

    //数据转置表
    public static final String EN_FSA_DATASAVEBRIDGE ="fsa_datasavebridge";

    //历史数据填报配置(同比环比)
    public static final String  EN_FSA_HISTORY_SET_LIST = "fsa_history_set_list";

    //数据版本
    public static final String EN_FSA_DATAVERSION = "fsa_dataversion";


    //历史取数
    public static final String EN_FSA_HISTORY_DATA_SYNCTASK = "FSA_HISTORY_DATA_SYNCTASK";

    //同步参数临时2
    public static final String EN_FSA_SYNCPARAMTASK = "fsa_syncparamtask";
//线下预览
    public static final String EN_FSA_OFFLINEDATA_PREVIEW = "fsa_offlinedata_preview";
    //数据导入向导
    public static final String EN_FSA_DATA_IMPORT_WIZARD="fsa_data_import_wizard";
    //文件上传
    public static final String EN_FSA_FILEUPLOAD="fsa_fileupload";
    //导入模板管理
    public static final String EN_FSA_PARAMTEMPLATE="fsa_paramtemplate";
    //导入数据参数
    public static final String EN_FSA_IMPORTDATA = "fsa_importdata";

    //字段映射
    public static final String EN_FSA_FIELDMAPPING= "fsa_fieldmapping";
    //选择导入版本
    public static final String EN_FSA_CHOOSE_IMPORT_VERSION="fsa_choose_import_version";
    //上传文件
    public static final String EN_BD_ATTACHMENT= "bd_attachment";

    //任务控制配置
    public static final String EN_FSA_TASK_CONTROL_CONFIG = "fsa_task_control_config";

    /**
     * Multi-member F7 base entity, with no Chinese label like its neighbours.
     */
    public static final String EN_FSA_MULMEMBERF7BASE = "fsa_mulmemberf7base";

    //导入方案，版本过滤
    public static final String EN_FSA_VERSIONFILTER = "fsa_versionfilter";

    //权限表
    public static final String EN_PERM_PERMITEM = "perm_permitem";
    //简易模式表
    public static final String EN_FSA_EASY_MODE ="fsa_easy_mode";
    //简易模式值预览表
    public static final String EN_FSA_EASYMODE_PREVIEW = "fsa_easymode_preview";
    //定时任务
    public static final String FORMID_SCH_TASKDEFINE = "sch_taskdefine";
    //定时任务调度
    public static final String FORMID_SCH_SCHEDULE = "sch_schedule";
    // 定时任务调度明细
    public static final String FORMID_SCH_JOB = "sch_job";
    //定时任务消息
    public static final String FORMID_SCH_SCHEDULETIP_DETAILS = "sch_scheduletip_details";

    //定时任务配置表
    public static final String FORMID_FSA_SCHEDULETASKCONFIG = "fsa_scheduletaskconfig";

    // 批量参数创建
    public static final String FORMID_FSA_BATCHCREATEPARAM = "fsa_batchcreateparam";

    //消息推送渠道取定时任务数据
    public static final String  FORMID_MSG_CHANNEL = "msg_channel";

    //消息中心取定时任务数据
    public static final String FORMID_MSG_TEMPLATE = "msg_template";

    //消息通知
    public static final String FORMID_SCH_MSG_CONTENT = "sch_msg_content";


}
