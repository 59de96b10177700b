package kd.data.disf.listener;

/**
 * Replacement of the data framework's exception listener: true when it handled the error.
 */
@FunctionalInterface
public interface IExceptionListener {

    boolean onException(Throwable exception);
}
