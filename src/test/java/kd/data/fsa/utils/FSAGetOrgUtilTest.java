/*
 * Checks that the orgs offered for the fsa_rptbalance org field include one with status C that is
 * both an accounting and a business org. Each of the other three differs from it in exactly one of
 * those settings, and none of them is included.
 */
package kd.data.fsa.utils;

import static kd.data.fsa.TestRows.save;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Test;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;

public class FSAGetOrgUtilTest {

    private static Object org(String status, boolean accounting, boolean bizOrg) {
        // save returns the new org's id, which is compared against the returned Long set.
        return save("bos_org", "status", status, "fisaccounting", accounting, "isbizorg", bizOrg);
    }

    @Test
    public void onlyAuditedAccountingBusinessOrgsAreGiven() {
        Object good = org("C", true, true);
        Object draft = org("A", true, true);
        Object notAccounting = org("C", false, true);
        Object notBiz = org("C", true, false);
        BasedataProp prop = (BasedataProp) EntityMetadataCache.getDataEntityType("fsa_rptbalance").getProperty("org");
        Set<Long> orgs = FSAGetOrgUtil.getOrgIdsByPermission(prop, "fsa_rptbalance", "fsa", "number", "id", -1);
        assertTrue(orgs.contains(good));
        // A single disjunction, so the test fails if any one of the three excluded orgs slips in.
        assertFalse(orgs.contains(draft) || orgs.contains(notAccounting) || orgs.contains(notBiz));
    }
}
