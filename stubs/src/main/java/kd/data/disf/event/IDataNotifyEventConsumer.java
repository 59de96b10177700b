package kd.data.disf.event;

/**
 * Replacement of the data framework's notify event consumer.
 */
public interface IDataNotifyEventConsumer {

    String getId();

    void acceptNotifyEvent(NotifyEvent notifyEvent);

    void acceptErrorEvent(NotifyEvent notifyEvent, Throwable exception);
}
