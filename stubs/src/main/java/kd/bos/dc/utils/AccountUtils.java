package kd.bos.dc.utils;

/**
 * Stand-in for the host platform's data center accounts: the account of an id is that id, as the
 * one local data center holds every account.
 */
public class AccountUtils {

    private AccountUtils() {
    }

    public static Account getCorrectAccount(String accountId, String tenantId) {
        return new Account(accountId, tenantId);
    }

    /** A data center account. */
    public static class Account {

        private final String accountId;
        private final String tenantId;

        Account(String accountId, String tenantId) {
            this.accountId = accountId;
            this.tenantId = tenantId;
        }

        public String getAccountId() {
            return accountId;
        }

        public String getTenantId() {
            return tenantId;
        }
    }
}
