/*
 * Carries the selection for an operation on report fact data: the report type, the entity name
 * with its resolved metadata, and the org, period, source item and account book type ids to cover.
 * Metadata is resolved once, in the constructor, through EntityMetadataCache, and kept in a
 * transient field. After Java deserialization getEntityType therefore returns null while
 * entityName survives and can be resolved again.
 */
package kd.data.fsa.model.rpt.operation;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.data.fsa.common.enums.FSAStandardReportTypeEnum;

public class FSARptFactOperationParam implements Serializable {

    private static final long serialVersionUID = 4407283199210852272L;

    private FSAStandardReportTypeEnum reportType;

    private String entityName;

    /**
     * Transient, so Java serialization does not write it; it is the only field the constructor
     * derives rather than copies.
     */
    private transient MainEntityType entityType;

    private List<Long> orgId;

    private List<Long> periodId;

    private Set<Long> acctBookTypeIds;

    private Set<Long> srcItemId;

    /**
     * construction function
     * @param reportType report type
     * @param entityName entity name
     * @param orgId org id
     * @param periodId period id
     * @param srcItemId source item id
     */
    public FSARptFactOperationParam(FSAStandardReportTypeEnum reportType, String entityName, List<Long> orgId,
        List<Long> periodId, Set<Long> srcItemId) {
        // Delegates with null account book type ids, so getAcctBookTypeIds returns null, not an
        // empty set, for objects built this way.
        this(reportType, entityName, orgId, periodId, srcItemId, null);
    }

    public FSARptFactOperationParam(FSAStandardReportTypeEnum reportType, String entityName, List<Long> orgId,
        List<Long> periodId, Set<Long> srcItemId, Set<Long> acctBookTypeIds) {
        this.reportType = reportType;
        this.entityName = entityName;
        // A null entityName skips the metadata lookup and leaves entityType null.
        if (entityName != null) {
            this.entityType = EntityMetadataCache.getDataEntityType(entityName);
        }
        this.orgId = orgId;
        this.periodId = periodId;
        this.srcItemId = srcItemId;
        this.acctBookTypeIds = acctBookTypeIds;
    }

    /**
     * Lists reportType, entityName, orgId, periodId and srcItemId only; the account book type ids
     * and the metadata object are left out.
     */
    @Override
    public String toString() {
        return "FSARptFactyOperationParam [reportType="
            + reportType
            + ", entityName="
            + entityName
            + ", orgId="
            + orgId
            + ", periodId="
            + periodId
            + ", srcItemId="
            + srcItemId
            + "]";
    }

    public FSAStandardReportTypeEnum getReportType() {
        return reportType;
    }

    public void setReportType(FSAStandardReportTypeEnum reportType) {
        this.reportType = reportType;
    }

    public String getEntityName() {
        return entityName;
    }

    /**
     * Changes only the name; entityType keeps the metadata resolved earlier, so set both when
     * switching to another entity.
     */
    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public List<Long> getOrgId() {
        return orgId;
    }

    public void setOrgId(List<Long> orgId) {
        this.orgId = orgId;
    }

    public List<Long> getPeriodId() {
        return periodId;
    }

    public void setPeriodId(List<Long> periodId) {
        this.periodId = periodId;
    }

    public Set<Long> getSrcItemId() {
        return srcItemId;
    }

    public void setSrcItemId(Set<Long> srcItemId) {
        this.srcItemId = srcItemId;
    }

    public Set<Long> getAcctBookTypeIds() {
        return acctBookTypeIds;
    }

    public void setAcctBookTypeIds(Set<Long> acctBookTypeIds) {
        this.acctBookTypeIds = acctBookTypeIds;
    }
}
