/*
 * Identifies the three standard financial statements and converts between three keys for each: a
 * byte code, a fact entity name and a GL report type code. Static lookups resolve an enum from any
 * of these keys and return null when nothing matches. Instance methods give back the entity name
 * or the GL code. The static getEntity(String) and getGLReportTypeCode(String) chain both steps:
 * they parse a byte-code string to an enum, then read its entity or GL code.
 */
package kd.data.fsa.common.enums;

import java.util.Locale;

import kd.bos.util.StringUtils;
import kd.data.disf.enums.IByteCodeEnum;

public enum FSAStandardReportTypeEnum implements IByteCodeEnum<FSAStandardReportTypeEnum> {
    Balance_Sheet((byte)0, "fsa_rptbalance"), Income_Statement((byte)1, "fsa_rptincomestat"), Cash_Flow(
        (byte)2, "fsa_rptcashflow");

    private byte code;
    private String factEntityName;

    FSAStandardReportTypeEnum(byte code, String factEntityName) {
        this.code = code;
        this.factEntityName = factEntityName;
    }

    public byte getCode() {
        return code;
    }

    public static FSAStandardReportTypeEnum getEnum(Byte code) {
        if (code == null) {
            return null;
        }
        switch (code) {
            case (byte)0:
                return Balance_Sheet;
            case (byte)1:
                return Income_Statement;
            case (byte)2:
                return Cash_Flow;
            default:
                return null;
        }
    }

    /**
     * Matching is exact and case-sensitive. The empty check also keeps a null name away from the
     * string switch, which would throw NullPointerException.
     */
    public static FSAStandardReportTypeEnum getEnumByEntityName(String entityName) {
        if (StringUtils.isEmpty(entityName)) {
            return null;
        }
        switch (entityName) {
            case "fsa_rptbalance":
                return Balance_Sheet;
            case "fsa_rptincomestat":
                return Income_Statement;
            case "fsa_rptcashflow":
                return Cash_Flow;
            default:
                return null;
        }
    }

    @Override
    public FSAStandardReportTypeEnum parse(Byte code) {
        return getEnum(code);
    }

    /**
     * Lower-cases with Locale.ENGLISH, so "GL_BalanceSheet" and "BALANCESHEET" both give
     * Balance_Sheet; null, empty or unknown codes fall through to null.
     */
    public static FSAStandardReportTypeEnum parseGLReportType(String reportTypeCode) {
        if (StringUtils.isNotEmpty(reportTypeCode)) {
            switch (reportTypeCode.toLowerCase(Locale.ENGLISH)) {
                case "gl_cashflowstat":
                case "cashflow":
                    return Cash_Flow;
                case "gl_balancesheet":
                case "balancesheet":
                    return Balance_Sheet;
                case "gl_showincome":
                case "income":
                    return Income_Statement;
                default:
                    break;
            }
        }
        return null;
    }

    public String getFactEntityName() {
        return this.factEntityName;
    }

    public static FSAStandardReportTypeEnum getEnum(String code) {
        if (code == null) {
            return null;
        }
        return getEnum(Byte.valueOf(code));
    }

    /**
     * Returns the same names that the constructor stores in factEntityName.
     */
    public String getEntity() {
        switch (this) {
            case Balance_Sheet:
                return "fsa_rptbalance";
            case Income_Statement:
                return "fsa_rptincomestat";
            case Cash_Flow:
                return "fsa_rptcashflow";
            default:
                return "";
        }
    }

    public String getGLReportTypeCode() {
        switch (this) {
            case Balance_Sheet:
                return "balancesheet";
            case Income_Statement:
                return "income";
            case Cash_Flow:
                return "cashflow";
            default:
                return "";
        }
    }

    /**
     * For "1" this yields "fsa_rptincomestat" and "7" gives null, but non-numeric text throws
     * NumberFormatException from getEnum(String).
     */
    public static String getEntity(String reportType) {
        FSAStandardReportTypeEnum type = getEnum(reportType);
        return type != null ? type.getEntity() : null;
    }

    /**
     * The codes returned are lower-case ones that parseGLReportType accepts, so "0" gives
     * "balancesheet", which parses back to Balance_Sheet.
     */
    public static String getGLReportTypeCode(String reportType) {
        FSAStandardReportTypeEnum type = getEnum(reportType);
        return type != null ? type.getGLReportTypeCode() : null;
    }

}
