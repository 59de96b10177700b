package kd.data.disf.constants;

import kd.bos.db.DBRoute;

/**
 * Replacement of the data framework's common constants.
 */
public final class IDataCommonConstant {

    /** The database route of the analysis applications. */
    public static final DBRoute DBRoute_BDAI = new DBRoute("bdai");

    private IDataCommonConstant() {
    }
}
