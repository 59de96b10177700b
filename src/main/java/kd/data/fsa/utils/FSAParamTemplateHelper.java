/*
 * Reads enabled parameter templates from fsa_paramtemplate in two ways: one full template,
 * including its entry rows, looked up by number, or the id, number and name of every enabled
 * template in a group.
 */
package kd.data.fsa.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 参数模板帮助类
 */
public class FSAParamTemplateHelper {

    /**
     * Loads the enabled template whose number equals paramNumber. Only the header fields and the
     * entryentity fields named in the select string are loaded, so any new entry field that
     * callers read must also be added to that string.
     */
    public static DynamicObject getParamDynamic(String paramNumber) {
        QFilter qFilter = new QFilter("enable", "=", "1");
        qFilter.and(new QFilter("number", "=", paramNumber));

        return BusinessDataServiceHelper.loadSingle(
                "fsa_paramtemplate", "id,number,name," +
                        "entryentity," +
                        "entryentity.paramnumber," +
                        "entryentity.paramname," +
                        "entryentity.datatype," +
                        "entryentity.objecttype," +
                        "entryentity.isinput," +
                        "entryentity.formid," +
                        "entryentity.caption," +
                        "entryentity.operatename," +
                        "entryentity.relyparamnumber," +
                        "entryentity.paramdescription," +
                        "entryentity.requesttype," +
                        "entryentity.filter," +
                        "entryentity.defaultvalue," +
                        "entryentity.display",
                qFilter.toArray());
    }

    /**
     * Unlike getParamDynamic, this returns plain query rows with only id, number and name and no
     * entry rows, for each enabled template whose group_id matches groupId.
     */
    public static DynamicObjectCollection getParamDynamicByGroupId(Long groupId) {
        QFilter qFilter = new QFilter("enable", "=", "1");
        qFilter.and(new QFilter("group_id", "=", groupId));

        return QueryServiceHelper.query(
                "fsa_paramtemplate", "id,number,name",
                qFilter.toArray());
    }

}
