/*
 * Holds one computed result of report data synchronization: a report type, the org, period, source
 * item and account book type it belongs to, the array of decimal amounts, and the mapping source
 * type. The report type arrives as a String through the constructor or setEntity(String) and is
 * turned into FSAStandardReportTypeEnum by getEnum, so the object keeps only the enum. Every other
 * value is stored as given.
 */
package kd.data.fsa.model.rpt.operation;

import java.math.BigDecimal;

import kd.data.fsa.common.enums.FSARptDataMappingSrcTypeEnum;
import kd.data.fsa.common.enums.FSAStandardReportTypeEnum;

public class FSARptDataSynComputeResult {

    private static final long serialVersionUID = -6300263059358256104L;

    private FSAStandardReportTypeEnum entity;

    /**
     * Stored and returned as the same array reference, so changes the caller makes to the array
     * after construction or setBigDecimals show through getBigDecimals.
     */
    private BigDecimal[] bigDecimals;

    private Long orgId;

    private Long periodId;

    private Long srcItemId;

    private FSARptDataMappingSrcTypeEnum mappingSrcType;

    private Long acctBookTypeId;

    public FSAStandardReportTypeEnum getEntity() {
        return entity;
    }

    public void setEntity(FSAStandardReportTypeEnum entity) {
        this.entity = entity;
    }

    /**
     * Overload for callers that hold the report type code as text; the stored value is whatever
     * FSAStandardReportTypeEnum.getEnum returns for it.
     */
    public void setEntity(String entity) {
        this.entity = FSAStandardReportTypeEnum.getEnum(entity);
    }

    public BigDecimal[] getBigDecimals() {
        return bigDecimals;
    }

    public void setBigDecimals(BigDecimal[] bigDecimals) {
        this.bigDecimals = bigDecimals;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public Long getSrcItemId() {
        return srcItemId;
    }

    public void setSrcItemId(Long srcItemId) {
        this.srcItemId = srcItemId;
    }

    public FSARptDataMappingSrcTypeEnum getMappingSrcType() {
        return mappingSrcType;
    }

    public void setMappingSrcType(FSARptDataMappingSrcTypeEnum mappingSrcType) {
        this.mappingSrcType = mappingSrcType;
    }

    public Long getAcctBookTypeId() {
        return acctBookTypeId;
    }

    public void setAcctBookTypeId(Long acctBookTypeId) {
        this.acctBookTypeId = acctBookTypeId;
    }

    public FSARptDataSynComputeResult(String entity, Long orgId, Long periodId, Long srcItemId, BigDecimal[] bigDecimals,
        FSARptDataMappingSrcTypeEnum mappingSrcType, Long acctBookTypeId) {
        this.entity = FSAStandardReportTypeEnum.getEnum(entity);
        this.bigDecimals = bigDecimals;
        this.orgId = orgId;
        this.periodId = periodId;
        this.srcItemId = srcItemId;
        this.mappingSrcType = mappingSrcType;
        this.acctBookTypeId = acctBookTypeId;
    }

    
}
