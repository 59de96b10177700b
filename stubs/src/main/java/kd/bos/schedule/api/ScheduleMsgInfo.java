package kd.bos.schedule.api;

/**
 * Stand-in for the host platform's schedule message settings a dispatched job carries: who is
 * told, when, and with what text.
 */
public class ScheduleMsgInfo {

    private Long schPrincipal;
    private Long msgreceiver;
    private boolean failNotify;
    private boolean successNotify;
    private String notifyType;
    private String msgContent;
    private boolean timeOut;

    public void setSchPrincipal(Long schPrincipal) {
        this.schPrincipal = schPrincipal;
    }

    public void setMsgreceiver(Long msgreceiver) {
        this.msgreceiver = msgreceiver;
    }

    public void setFailNotify(boolean failNotify) {
        this.failNotify = failNotify;
    }

    public void setSuccessNotify(boolean successNotify) {
        this.successNotify = successNotify;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setTimeOut(boolean timeOut) {
        this.timeOut = timeOut;
    }
}
