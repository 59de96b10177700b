package kd.bos.context;

/**
 * Stand-in for the host platform's request context: one context for the whole process, the
 * account, tenant and user of the single local session. The host would build one per request.
 */
public class RequestContext {

    private static volatile RequestContext current;

    private final String accountId;
    private final String tenantId;
    private final long currUserId;

    private RequestContext(String accountId, String tenantId, long currUserId) {
        this.accountId = accountId;
        this.tenantId = tenantId;
        this.currUserId = currUserId;
    }

    public static RequestContext get() {
        return getOrCreate();
    }

    public static RequestContext getOrCreate() {
        if (current == null) {
            synchronized (RequestContext.class) {
                if (current == null) {
                    current = new RequestContext(System.getProperty("fsa.account", "fsa_local"),
                            System.getProperty("fsa.tenant", "fsa_local"), Long.getLong("fsa.user", 1L));
                }
            }
        }
        return current;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getTraceId() {
        return Long.toHexString(Thread.currentThread().getId()) + "-" + accountId;
    }

    public String getLoginIP() {
        return "127.0.0.1";
    }
}
