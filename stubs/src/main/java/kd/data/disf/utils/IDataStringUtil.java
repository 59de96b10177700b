package kd.data.disf.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Replacement of the data framework's text helper.
 */
public class IDataStringUtil {

    private IDataStringUtil() {
    }

    public static String printStackTraceToString(Throwable t) {
        StringWriter buf = new StringWriter();
        t.printStackTrace(new PrintWriter(buf));
        return buf.toString();
    }
}
