package kd.data.disf.event;

/**
 * Replacement of the data framework's notify event: a source and a parameter.
 */
public class NotifyEvent {

    private final Object source;
    private final Object eventParam;

    public NotifyEvent(Object source, Object eventParam) {
        this.source = source;
        this.eventParam = eventParam;
    }

    public Object getSource() {
        return source;
    }

    public Object getEventParam() {
        return eventParam;
    }
}
