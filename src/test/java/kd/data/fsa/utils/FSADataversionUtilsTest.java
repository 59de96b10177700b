/*
 * Runs data version records through their life against a freshly built entity that has a version
 * column. Records are inserted, enabled, listed, marked deleted, then removed together with their
 * data rows. A second test checks that an empty version list is refused with KDBizException.
 */
package kd.data.fsa.utils;

import static kd.data.fsa.TestRows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.data.disf.enums.FSAStatusEnum;
import kd.data.disf.utils.CustomizedDynamicFormBuilderUtil;
import kd.data.disf.utils.CustomizedFormBuilderInfo;
import kd.data.fsa.common.constant.FSACommonConstant;
import kd.data.fsa.common.enums.FSADvRefParamEnum;
import kd.data.fsa.model.gdt.FSADataVersionModel;

public class FSADataversionUtilsTest {

    @Test
    public void versionsAreEnabledListedNewestFirstTombstonedAndDeletedWithTheirData() {
        long param = ID.genLongId();
        String table = "dv" + param;
        // The entity name is built from the random parameter id, so each run gets its own table
        // and sees none of another run's rows.
        String entity = FSACommonConstant.buildEntityName(table);
        CustomizedFormBuilderInfo info = CustomizedDynamicFormBuilderUtil.createCustomizedFormBuilderInfo(entity, "data", "fsa",
                "BillFormModel");
        // deleteVersionAndData matches data rows through this bigint version column.
        info.addBigIntField("version", "version", null);
        CustomizedDynamicFormBuilderUtil.saveEntityMetaDataAndCreateTable(info);
        List<FSADataVersionModel> models = new ArrayList<>();
        for (long v = 1; v <= 3; v++) {
            FSADataVersionModel model = new FSADataVersionModel(v, entity, FSADvRefParamEnum.FSASYNCPARAM, param, null);
            // Create times 1000000 ms apart make version 3 the newest and version 1 the oldest.
            model.setCreatetime(new Date(1000000L * v));
            models.add(FSADataversionUtils.insertDb(model));
            assertNotNull(model.getId());
            // One data row per version, so after deletion the surviving row shows which version
            // kept its data.
            save(entity, "version", v);
        }
        // Freshly inserted versions are not yet enabled, so the list is empty.
        assertEquals(Collections.emptyList(), FSADataversionUtils.getEnableVersion(param, null, false));
        // A null version list applies the status to every version of the parameter.
        FSADataversionUtils.setStatus(param, null, FSAStatusEnum.ENABLE);
        // Version 1 is moved on to SUCCESS, leaving 2 and 3 as the enabled ones.
        FSADataversionUtils.setStatus(param, Collections.singletonList(1L), FSAStatusEnum.SUCCESS);
        // Newest first: version 3 (create time 3000000) before 2.
        assertEquals(Arrays.asList(3L, 2L), FSADataversionUtils.getEnableVersion(param, null, false));
        // Passing version 3 in the set with true leaves only version 2.
        assertEquals(Arrays.asList(2L), FSADataversionUtils.getEnableVersion(param, Collections.singleton(3L), true));

        // subList(1, 2) is just version 2; the returned 1 is the number of records marked.
        assertEquals(1, FSADataversionUtils.tombstoneWithVersion(models.subList(1, 2)));
        // The tombstoned record is still loadable, with status DELETED instead of being removed.
        assertEquals(FSAStatusEnum.DELETED, FSADataversionUtils.load(new Long[] {models.get(1).getId()}).get(0).getStatus());
        // getEntity still resolves version 2 after it was marked deleted.
        assertEquals(entity, FSADataversionUtils.getEntity(param, 2L));

        // Removing versions 2 and 3 leaves one version record and the one data row holding version
        // 1.
        FSADataversionUtils.deleteVersionAndData(table, param, new HashSet<>(Arrays.asList(2L, 3L)));
        assertEquals(1, FSADataversionUtils.getInfoBySyncParamId(param).size());
        assertEquals(1, QueryServiceHelper.query(entity, "version", null).size());
        assertEquals(1L, QueryServiceHelper.query(entity, "version", null).get(0).getLong("version"));
    }

    @Test
    public void anEmptyVersionListIsRefusedRatherThanMatchingEveryVersion() {
        try {
            // Only KDBizException is caught; any other exception, or none, fails the test.
            FSADataversionUtils.deleteWithVersins(Collections.emptyList());
            fail("an empty list must not delete every version");
        } catch (KDBizException expected) {
            // refused
        }
    }
}
