/*
 * Holds the general ledger account book entity name and the property keys read from it. Most keys
 * are camel case ("booksType", "curPeriod"), while "exratetable", "aporg" and "casorg" are lower
 * case, so each must be used exactly as written.
 */
package kd.data.fsa.common.constant;

//  总账相关的常量
public final class FSAGLCommonConstant {
    public static final String EN_GL_ACCOUNTBOOK = "gl_accountbook";
    public static final String KEY_GL_ACCOUNTINGSYS = "accountingSys";
    /**
     * Same string as FSACommonConstant.org, so either constant names the organisation field.
     */
    public static final String KEY_GL_ORG = "org";
    public static final String KEY_GL_BOOKSTYPE = "booksType";
    public static final String KEY_GL_ACCOUNTTABLE = "accountTable";
    public static final String KEY_GL_BASECURRENCY = "baseCurrency";
    /**
     * Lower case, unlike the camel-case keys around it.
     */
    public static final String KEY_GL_EXRATETABLE = "exratetable";
    public static final String KEY_GL_PERIODTYPE = "periodType";
    public static final String KEY_GL_STARTPERIOD = "startPeriod";
    public static final String KEY_GL_CURPERIOD = "curPeriod";
    public static final String KEY_GL_DEFAULTVOUCHERTYPE = "defaultVoucherType";
    public static final String KEY_GL_YEARPROFITACCT = "yearProfitAcct";
    public static final String KEY_GL_ASSETBOOK = "assetBook";
    public static final String KEY_GL_POLICYBOOK = "policyBook";
    public static final String KEY_GL_COSTACCOUNT = "costAccount";
    public static final String KEY_GL_APORG = "aporg";
    public static final String KEY_GL_CASORG = "casorg";
}
