/*
 * Holds shared FSA constants: a lock timeout, the batch save size, the cache region name, date
 * patterns, field and form control keys, permission item identifiers, dimension names, and helpers
 * that build entity names and cache keys by plain string concatenation. The cache service uses
 * FSA_APP_CACHE_KEY as its region and KEY_NUMBER as both its parameter key and its query field.
 */
package kd.data.fsa.common.constant;

import kd.data.disf.cache.IDataCacheModule;

/**
 * 基础常量
 */
public class FSACommonConstant {

    public final static long DLock_TimeOut = 1000L;//自动锁，毫秒为单位

    /**
     * 通用批次执行大小
     */
    public static final int BATCH_SAVE_SIZE = 5000;



    /**
     * FSA缓存key
     */
    public static final String FSA_APP_CACHE_KEY = IDataCacheModule.FSA.name();


    /**
     * 年月日日期格式化
     */
    public static final String SIMPLE_DATA_FORMAT = "yyyy-MM-dd";

    /**
     * 年月日 时分秒日期格式化
     */
    public static final String FULL_DATA_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * These accounting field keys keep lower-case names, unlike the KEY_ constants below; orgView
     * and accTable map to "orgview" and "accounttable".
     */
    public static final String period = "period";//会计期间
    public static final String org = "org";    //组织机构
    public static final String orgView = "orgview";  //公司视图
    public static final String bookType = "booktype"; //账簿类型
    public static final String accTable = "accounttable"; //科目体系
    public static final String periodType = "periodtype";
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    /**
     * FSATaskControlConfigCacheService reads this key from its parameter map and filters on the
     * field of the same name, so one value serves both roles.
     */
    public static final String KEY_NUMBER = "number";
    public static final String KEY_GROUP = "group";
    public static final String KEY_STATUS = "status";
    public static final String KEY_CREATOR = "creator";
    public static final String KEY_MODIFIER = "modifier";
    public static final String KEY_MASTERID = "masterid";
    public static final String KEY_ENABLE = "enable";
    public static final String KEY_CREATETIME = "createtime";
    public static final String KEY_CONENTPANEL = "conentpanel";
    /**
     * Camel case, unlike the other lower-case field keys, so lookups must match "entityName"
     * exactly.
     */
    public static final String KEY_ENTITYNAME = "entityName";
    public static final String KEY_ENTRYID = "EntryID";
    public static final String KEY_DETAILID = "DetailID";

    public static final String KEY_OPERATEPANEL = "operatepanel";
    /**
     * Holds "contentpanel", while KEY_CONENTPANEL holds "conentpanel"; the two strings differ, so
     * one constant cannot stand in for the other.
     */
    public static final String KEY_CONTENTPANEL = "contentpanel";
    public static final String KEY_FLEXPANELAP1 = "flexpanelap1";
    public static final String KEY_FLEXPANELAP4 = "flexpanelap4";
    public static final String KEY_TOOLBARAP = "toolbarap";

    public static final String COLUMN_DEL="del";
    public static final String COLUMN_VERSION="version";

    public static final String COLUMN_DATASRCTYPE ="datasourcetype";
    public static final String KEY_BAR_SAVE = "bar_save";

    public static final String KEY_BAR_CLOSE = "bar_close";

    public static final String KEY_SAVE = "save";

    public static final String KEY_SAVEANDNEW = "saveandnew";

    public static final String KEY_BTNOK = "btnok";

    public static final String KEY_ADD = "add";

    public static final String KEY_BTNCANCEL = "btncancel";

    public static final String KEY_BTNDEL = "btndel";

    public static final String KEY_REFRESH = "refresh";

    public static final String KEY_MOVEENTRYUP = "moveentryup";

    public static final String KEY_MOVEENTRYDOWN = "moveentrydown";
    public static final String KEY_DELETEENTRY = "deleteentry";
    public static final String KEY_QUERY  ="query";

    /**
     * 权限
     */
    public static final String PERM_DROP_TABLE = "2/F34T1WDSAH";
    /**
     * Permission items are referenced by these opaque identifier strings and compared as given.
     */
    public static final String PERM_CREATE_TABLE = "2/F32KBFDZ72";

    public static final String PERM_TERMINATE_TASK="2/F47X/3N+JT";
    public static final String PERM_RESET_ENABLE_THREAD="2/F0EAN3U4N/";
    public static final String PERM_QING_PROVIDER ="2/F17MFH+I8Q";
    public static final String PERM_CHECK_DATA = "2/F14J2MUC/+";
    public static final String PERM_FETCH_DATA = "2/F11GP8ZICX";
    public static final String PERM_IMPORT_DATA = "2/F3/SJEW21/";


    /**
     * 权限删除
     */
    public static final String PERM_DELETE = "4715e1f1000000ac";
    /**
     * 简易模式
     */
    public static final String PERM_EASY_MODE = "23TJUJAFMP3U";

    /**
     * entity key
     */
    public static final String KEY_PREFIX_FSA = "fsa_";
    /**
     * A second FSA prefix that uses a pipe separator rather than the underscore in KEY_PREFIX_FSA.
     */
    public static final String KEY_PREFIX_FSA_1 = "FSA|";
    public static final String CACHE_PREFIX_EASY_CHANGE = "easy_change";


    /**
     * Dimension names are capitalised, unlike the lower-case field keys.
     */
    public static final String KEY_ENTITY = "Entity";
    public static final String KEY_ACCOUNT = "Account";
    public static final String KEY_SCENARIO = "Scenario";
    public static final String KEY_CURRENCY = "Currency";
    public static final String KEY_PROCESS = "Process";
    public static final String KEY_YEAR = "Year";
    public static final String KEY_PERIOD = "Period";
    public static final String KEY_EXCLAMATORY_MARK ="!";


    /**
     * Joins prefix and name with no separator, so any separator must already end the prefix; for
     * example, ("fsa_", "rptitems") gives "fsa_rptitems".
     */
    public static final String buildEntityName(String prefix, String sourceObjectName) {
        return prefix + sourceObjectName;
    }
    /**
     * Uses KEY_PREFIX_FSA, so "rptbalance" becomes "fsa_rptbalance", the value of
     * FSAEntityConstant.EN_RPT_BALANCE.
     */
    public static final String buildEntityName(String sourceObjectName) {
        return buildEntityName(KEY_PREFIX_FSA, sourceObjectName);
    }


    /**
     * No separator is added, so "org" gives "easy_changeorg"; property names that differ only
     * after the prefix stay distinct.
     */
    public static final String buildCacheKey(String propertyName){
       return CACHE_PREFIX_EASY_CHANGE+propertyName;
    }
}
