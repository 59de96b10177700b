/*
 * Describes one data version record. The base slots hold the id, the version number and a
 * reference parameter. The class adds creation time, creator, status, last modification time,
 * source type, target entity and a list of dimension filter models. It is read from a
 * DynamicObject through the two fetch methods and written back by writeValueIntoDynamicObject,
 * which also appends one entry row per filter model. As an IWorkTaskTransLog it reports no lock
 * key, asks for no request lock and keeps no DLock. The extra fields are excluded from fastjson
 * and Jackson field serialization.
 */
package kd.data.fsa.model.gdt;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dlock.DLock;
import kd.data.disf.enums.FSAStatusEnum;
import kd.data.disf.model.impl.IDataBaseModel;
import kd.data.disf.task.IWorkTaskTransLog;
import kd.data.fsa.common.enums.FSADvRefParamEnum;
import kd.data.fsa.model.sync.FSADataSyncTaskDimFilterModel;

/**
 * 数据版本信息模型
 */
public class FSADataVersionModel extends IDataBaseModel<Long, Long, Long> implements IWorkTaskTransLog {

    private static final long serialVersionUID = 7006106275200369907L;
    /**
     * 执行时间
     */
    @JSONField(serialize = false)
    @JsonIgnore
    Date createtime;
    /**
     * 执行人ID
     */
    @JSONField(serialize = false)
    @JsonIgnore
    Long creatorid;
    /**
     * 版本状态
     */
    @JSONField(serialize = false)
    @JsonIgnore
    FSAStatusEnum status;
    /**
     * 单据最后修改时间
     */
    @JSONField(serialize = false)
    @JsonIgnore
    Date modifyTime;
    @JSONField(serialize = false)
    @JsonIgnore
    FSADvRefParamEnum srcType;
    @JSONField(serialize = false)
    @JsonIgnore
    String targetEntity;
    @JSONField(serialize = false)
    @JsonIgnore
    List<FSADataSyncTaskDimFilterModel> dimFilterModels;

    /**
     * 构造函数
     * @param version
     * @param refParam
     */
    public FSADataVersionModel(long version, String targetEntity,FSADvRefParamEnum srcType, Long refParam, List<FSADataSyncTaskDimFilterModel> dimFilterModels) {
        // The id is left null, and the version and reference parameter go into v2 and v3. Creation
        // time is the current time and the creator is the current user from RequestContext. Every
        // version built here starts in status NEW.
        super(null, version, refParam);
        this.createtime =new Date();
        this.creatorid = RequestContext.get().getCurrUserId();
        this.dimFilterModels = dimFilterModels;
        this.targetEntity=targetEntity;
        this.srcType=srcType;
        this.status=FSAStatusEnum.NEW;
    }

    /**
     * 构造函数
     * @param version
     * @param refParam
     */
    public FSADataVersionModel(Long version, Long refParam) {
        // Only the id, version and reference parameter are set here, so status and source type
        // stay null. Both must be set before writeValueIntoDynamicObject, which calls
        // getCodeString on each.
        super(null, version, refParam);
    }

    public FSADataVersionModel(DynamicObject dynamicObject) {
        // No base values are passed to a constructor; all state comes from loadFromDynamicObject
        // on the given object.
        loadFromDynamicObject(dynamicObject);
    }

    @Override
    public Long getId() {
        return v1;
    }

    @Override
    public String getLockKey() {
        // A null key, together with the false below, tells callers that no lock is needed for this
        // record. getDlock and setDlock likewise keep no lock.
        return null;
    }

    @Override
    public boolean isNeedRequestLock() {
        return false;
    }

    public DLock getDlock() {
        return null;
    }

    public void setDlock(DLock lock) {
    }

    public void setId(Long id) {
        v1 = id;
    }

    public Long getVersion() {
        return v2;
    }

    /**
     * Takes a primitive that is boxed to Long.
     */
    public void setVersion(long version) {v2 = version;}


    public Long getRefParam() {
        return v3;
    }

    public void setRefParam(Long refParam) {
        v3 = refParam;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public Long getCreatorid() {
        return creatorid;
    }

    public void setCreatorid(Long creatorid) {
        this.creatorid = creatorid;
    }

    public FSAStatusEnum getStatus() {
        return status;
    }

    public void setStatus(FSAStatusEnum status) {
        this.status = status;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public List<FSADataSyncTaskDimFilterModel> getDimFilterModels() {
        return dimFilterModels;
    }

    public void setDimFilterModels(List<FSADataSyncTaskDimFilterModel> dimFilterModels) {
        this.dimFilterModels = dimFilterModels;
    }

    public FSADvRefParamEnum getSrcType() {
        return srcType;
    }

    public void setSrcType(FSADvRefParamEnum srcType) {
        this.srcType = srcType;
    }

    public String getTargetEntity() {
        return targetEntity;
    }

    public void setTargetEntity(String targetEntity) {
        this.targetEntity = targetEntity;
    }

    protected void fetchBaseValueFromDynamicObject(DynamicObject sourceDynamicObject) {
        v1 = getLong(sourceDynamicObject, "id");
        v2 = getLong(sourceDynamicObject, "version");
        v3 = getLong(sourceDynamicObject, "refparam");
    }

    protected void fetchValueFromDynamicObject(DynamicObject sourceDynamicObject) {
        this.createtime = getDate(sourceDynamicObject, "createtime");
        // The creator is read through the referenced user's id, while writeValueIntoDynamicObject
        // stores the raw Long under plain creatorid.
        this.creatorid = getLong(sourceDynamicObject, "creatorid.id");
        String status = getString(sourceDynamicObject, "status");
        // Stored codes are trimmed before lookup so surrounding spaces do not affect the match. A
        // missing value is passed to getEnum as null rather than trimmed.
        this.status = FSAStatusEnum.getEnum(status == null ? null : status.trim());
        this.modifyTime = getDate(sourceDynamicObject, "modifytime");
        this.targetEntity=getString(sourceDynamicObject, "targetentity");
        String srcType = getString(sourceDynamicObject, "srctype");
        this.srcType = FSADvRefParamEnum.getEnum(srcType == null ? null : srcType.trim());
        DynamicObjectCollection filterfiled = sourceDynamicObject.getDynamicObjectCollection("entryentity");
        // Each row of entryentity becomes one filter model, in row order. With no rows the list is
        // empty, not null.
        List<FSADataSyncTaskDimFilterModel> dimFilterModels=new ArrayList<>(filterfiled.size());
        for(int i=0;i<filterfiled.size();i++){
            FSADataSyncTaskDimFilterModel dataSyncTaskDimFilterModel=new FSADataSyncTaskDimFilterModel();
            DynamicObject dynamicObject = filterfiled.get(i);
            dataSyncTaskDimFilterModel.loadFromDynamicObject(dynamicObject);
            dimFilterModels.add(dataSyncTaskDimFilterModel);
        }
        this.dimFilterModels=dimFilterModels;
    }

    @Override
    public DynamicObject writeValueIntoDynamicObject(DynamicObject sourceDynamicObject) {
        // The base class writes its own values first. The sets that follow then write the id,
        // version and reference parameter again, along with the extra fields.
        sourceDynamicObject = super.writeValueIntoDynamicObject(sourceDynamicObject);
        sourceDynamicObject.set("id", v1);
        sourceDynamicObject.set("version", v2);
        sourceDynamicObject.set("refparam", v3);
        sourceDynamicObject.set("createtime", createtime);
        sourceDynamicObject.set("creatorid", creatorid);
        sourceDynamicObject.set("status", status.getCodeString());
        sourceDynamicObject.set("modifytime", modifyTime);
        sourceDynamicObject.set("targetentity", targetEntity);
        sourceDynamicObject.set("srctype", srcType.getCodeString());

        // Filter rows are added with addNew to whatever entryentity already holds, so rows already
        // present on the passed object are kept. A null or empty filter list leaves the collection
        // untouched.
        if (dimFilterModels != null && dimFilterModels.size() > 0) {
            DynamicObjectCollection dynamicObjectCollection = sourceDynamicObject.getDynamicObjectCollection("entryentity");
            for (int i = 0; i < dimFilterModels.size(); i++) {
                FSADataSyncTaskDimFilterModel fsaDataSyncTaskDimFilterModel = dimFilterModels.get(i);
                DynamicObject dynamicObject = dynamicObjectCollection.addNew();
                fsaDataSyncTaskDimFilterModel.writeValueIntoDynamicObject(dynamicObject);
            }
        }
        return sourceDynamicObject;
    }
}
