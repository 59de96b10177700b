package kd.data.fsa.cacheservice;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class FSABcmDimensionLookupCacheServiceTest {

    @Test
    public void secondLookupComesFromTheCache() {
        long model = save(BusinessDataServiceHelper.newDynamicObject("bcm_model"));
        DynamicObject dim = BusinessDataServiceHelper.newDynamicObject("bcm_dimension");
        dim.set("number", "Account");
        dim.set("model", model);
        DynamicObject member = BusinessDataServiceHelper.newDynamicObject("bcm_dimmember");
        member.set("number", "A1");
        member.set("name", "Cash");
        member.set("dimension", save(dim));
        save(member);
        Map<String, Object> param = Collections.singletonMap("moduleId", model);

        assertEquals("Cash", FSADataCacheMgr.instance.getOlapDimensionLookupMetaInfo(param, new String[] {"Account"})
                .convert(0, "A1")[0][0]);
        member.set("name", "Till");
        save(member);
        // read back from its cached text, while a reload sees the new name
        assertEquals("Cash", FSADataCacheMgr.instance.getOlapDimensionLookupMetaInfo(param, new String[] {"Account"})
                .convert(0, "A1")[0][0]);
        assertEquals("Till", FSADataCacheMgr.instance.getFSABcmDimensionLookupCacheService().reloadCache(param, "Account")
                .convert(0, "A1")[0][0]);
    }

    private static long save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return (Long) obj.getPkValue();
    }
}
