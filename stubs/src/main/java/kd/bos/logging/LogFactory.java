/*
 * Wraps java.util.logging loggers; debug maps to FINE, errors to SEVERE, and the varargs error
 * appends non-throwable arguments, logging the last throwable given.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the host platform's log factory, writing through java.util.logging at the level of
 * the setting fsa.log.level (default WARNING).
 */
public class LogFactory {

    static {
        Logger.getLogger("kd").setLevel(Level.parse(System.getProperty("fsa.log.level", "WARNING")));
    }

    private LogFactory() {
    }

    public static Log getLog(Class<?> cls) {
        return getLog(cls.getName());
    }

    public static Log getLog(String name) {
        final Logger logger = Logger.getLogger(name);
        return new Log() {
            public void debug(String msg) {
                logger.fine(msg);
            }

            public void info(String msg) {
                logger.info(msg);
            }

            public void error(String msg) {
                logger.severe(msg);
            }

            public void error(String msg, Throwable t) {
                logger.log(Level.SEVERE, msg, t);
            }

            public void error(Throwable t) {
                logger.log(Level.SEVERE, String.valueOf(t), t);
            }

            public void error(String msg, Object... args) {
                Throwable t = null;
                StringBuilder buf = new StringBuilder(String.valueOf(msg));
                for (Object arg : args) {
                    if (arg instanceof Throwable) {
                        t = (Throwable) arg;
                    } else {
                        buf.append(' ').append(arg);
                    }
                }
                logger.log(Level.SEVERE, buf.toString(), t);
            }

            public boolean isInfoEnabled() {
                return logger.isLoggable(Level.INFO);
            }
        };
    }
}
