/*
 * Logger interface the factory implements.
 */
package kd.bos.logging;

/**
 * Stand-in for the host platform's logger.
 */
public interface Log {

    void debug(String msg);

    void info(String msg);

    void error(String msg);

    void error(String msg, Throwable t);

    void error(Throwable t);

    void error(String msg, Object... args);

    boolean isInfoEnabled();
}
