/*
 * Checks that a dimension lookup, once built from a model's members, keeps answering from its
 * cached copy after a member is renamed, and that the cache service's reloadCache reads the new
 * name.
 */
package kd.data.fsa.cacheservice;

import static kd.data.fsa.TestRows.newObj;
import static kd.data.fsa.TestRows.save;
import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;

public class FSABcmDimensionLookupCacheServiceTest {

    @Test
    public void secondLookupComesFromTheCache() {
        long model = save("bcm_model");
        long dim = save("bcm_dimension", "number", "Account", "model", model);
        DynamicObject member = save(newObj("bcm_dimmember", "number", "A1", "name", "Cash", "dimension", dim));
        // The lookup is found by the model id under "moduleId"; the same map serves both calls, so
        // both ask for the same model.
        Map<String, Object> param = Collections.singletonMap("moduleId", model);

        // The first cell of the converted result is expected to be the name of member A1.
        assertEquals("Cash", FSADataCacheMgr.instance.getOlapDimensionLookupMetaInfo(param, new String[] {"Account"})
                .convert(0, "A1")[0][0]);
        // The database now holds the name Till, but the lookup is not rebuilt by this save.
        member.set("name", "Till");
        save(member);
        // read back from its cached text, while a reload sees the new name
        assertEquals("Cash", FSADataCacheMgr.instance.getOlapDimensionLookupMetaInfo(param, new String[] {"Account"})
                .convert(0, "A1")[0][0]);
        assertEquals("Till", FSADataCacheMgr.instance.getFSABcmDimensionLookupCacheService().reloadCache(param, "Account")
                .convert(0, "A1")[0][0]);
    }
}
