/*
 * Runs the hierarchy completion task over the rows of one version in a generated table and checks
 * that each parent member of Entity gets, per period, the sum of its children, using a tree built
 * from a consolidation model's members. One test builds that tree twice, once from all members and
 * once from the sync parameter's leaf filter rows, each time on a fresh model and table. Another
 * checks that a dimension without members leaves the task with a result of 0.
 */
package kd.data.fsa.engine.task;

import static kd.data.fsa.TestRows.addEntry;
import static kd.data.fsa.TestRows.newObj;
import static kd.data.fsa.TestRows.save;
import static kd.data.fsa.TestRows.table;
import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.data.fsa.TestRows;
import kd.data.fsa.common.enums.FSAWorkTaskTypeEnum;
import kd.data.fsa.utils.FSASyncTaskLogHelper;

public class FSAHierarchyCompleteTaskTest {

    /**
     * Entity: E1 (E11 (E111, E112), E12), E2; E12 moves under E2 from 2023-02 (a shared member there). The tree comes
     * from all members, then from the sync parameter's filter rows naming the leaves alone.
     */
    @Test
    public void parentsGetTheSumsOfTheirChildrenLevelByLevel() {
        complete(false);
        complete(true);
    }

    /** A model whose Entity dimension has no members: there is no tree, the task saves nothing and ends. */
    @Test
    public void dimensionWithoutMembersCompletesNothing() {
        // The Entity dimension is saved with no members, so no tree can be built.
        long model = save("bcm_model", "number", "H" + ID.genLongId());
        save("bcm_dimension", "number", "Entity", "model", model);
        String table = String.valueOf(ID.genLongId());
        DynamicObject collection = newObj("fsa_data_collection", "paramsrc_tag", "{\"moduleId\":" + model + "}");
        // Type "1" marks entity as a dimension field whose source dimension is Entity.
        addEntry(collection, "dataentryentity", "dimtype", "1", "dimnumber", "entity", "srcnumber", "Entity");
        save(collection);
        long param = (Long) save(newObj("fsa_syncparam", "datacollection", collection.getPkValue(), "tablenumber", table)).getPkValue();
        FSAWorkTaskTypeEnum type = FSAWorkTaskTypeEnum.Hierarchy_Complete_Task;
        FSAWorkTaskMeta meta = new FSAWorkTaskMeta(null, ID.genLongId(), "k", FSASyncTaskLogHelper.createSyncTask(param, "1", type),
                param, type, null, false, table, false, false, 1L);
        // The task's result is expected to be 0.
        assertEquals(Long.valueOf(0), FSAWorkTaskFactory.createFSAWorkTask(type.getValue(), meta).call());
    }

    private static void complete(boolean leafFilter) {
        long model = save("bcm_model", "number", "H" + ID.genLongId());
        long entityDim = save("bcm_dimension", "number", "Entity", "model", model);
        // The root member Entity has parent 0, that is none.
        long root = member("Entity", entityDim, 0L);
        long e1 = member("E1", entityDim, root);
        long e11 = member("E11", entityDim, e1);
        member("E111", entityDim, e11);
        member("E112", entityDim, e11);
        member("E12", entityDim, e1);
        long e2 = member("E2", entityDim, root);
        // E12 again under E2 with storage type "3" (shared) from 2023-02-01, so E2 gets only E12's
        // M02 amount of 8, not its M01 amount of 4.
        TestRows.member("E12", entityDim, e2, "storagetype", "3", "effectivedate", java.sql.Date.valueOf("2023-02-01"));
        long periodDim = save("bcm_dimension", "number", "Period", "model", model);
        long periods = member("Period", periodDim, 0L);
        member("M01", periodDim, periods);
        member("M02", periodDim, periods);

        String table = String.valueOf(ID.genLongId());
        DynamicObject collection = newObj("fsa_data_collection", "paramsrc_tag", "{\"moduleId\":" + model + "}");
        // Amount is the only measure (type "2"); each field name is the lower-case form of the
        // model dimension given as srcnumber.
        for (String dim : new String[] {"Entity", "Year", "Period", "Amount"}) {
            addEntry(collection, "dataentryentity", "dimtype", "Amount".equals(dim) ? "2" : "1", "dimnumber", dim.toLowerCase(),
                    "srcnumber", dim);
        }
        table(table, "version", "long", "del", "long", "datasourcetype", "text", "entity", "text", "year", "text", "period", "text",
                "amount", "decimal");
        save(collection);
        DynamicObject syncParam = newObj("fsa_syncparam", "datacollection", collection.getPkValue(), "tablenumber", table);
        if (leafFilter) {
            DynamicObject dim = addEntry(syncParam, "dimentry", "olddimnumber", "Entity", "filtermode", "1");
            // Long numbers join levels with "!" under the root Entity, so only the leaves are
            // listed, E12 once under each parent.
            for (String leaf : new String[] {"E1!E11!E111", "E1!E11!E112", "E1!E12", "E2!E12"}) {
                addEntry(dim, "dimfilterentry", "memberlongnumber", "Entity!" + leaf);
            }
        }
        long param = (Long) save(syncParam).getPkValue();
        long version = ID.genLongId();
        // Worked sums: E11 M01 = 1 + 2 = 3, E1 M01 = 3 + 4 = 7, E11 M02 = 16, E1 M02 = 16 since
        // E12's 8 in M02 goes to E2; no row is expected for E2 M01 or the root.
        Object[][] rows = {{"E111", "M01", 1}, {"E112", "M01", 2}, {"E12", "M01", 4}, {"E12", "M02", 8}, {"E111", "M02", 16}};
        for (Object[] row : rows) {
            save("fsa_" + table, "version", version, "entity", row[0], "year", "2023", "period", row[1], "amount", row[2]);
        }

        FSAWorkTaskTypeEnum type = FSAWorkTaskTypeEnum.Hierarchy_Complete_Task;
        FSAWorkTaskMeta meta = new FSAWorkTaskMeta(null, ID.genLongId(), "k", FSASyncTaskLogHelper.createSyncTask(param,
                String.valueOf(version), type), param, type, null, false, table, false, false, version);
        FSAWorkTaskFactory.createFSAWorkTask(type.getValue(), meta).call();

        Map<String, String> sums = new TreeMap<>();
        // A TreeMap keeps keys sorted, so the text of the map is fixed whatever order the query
        // returns.
        for (DynamicObject row : QueryServiceHelper.query("fsa_" + table, "entity,period,amount",
                new QFilter("version", "=", version).toArray())) {
            sums.put(row.getString("entity") + " " + row.getString("period"),
                    ((BigDecimal) row.get("amount")).stripTrailingZeros().toPlainString());
        }
        assertEquals("{E1 M01=7, E1 M02=16, E11 M01=3, E11 M02=16, E111 M01=1, E111 M02=16, E112 M01=2, E12 M01=4, E12 M02=8, "
                + "E2 M02=8}", sums.toString());
    }

    private static long member(String number, long dimension, long parent) {
        // Storage type "1" marks an ordinary member, as against "3" for a shared one.
        return TestRows.member(number, dimension, parent, "storagetype", "1");
    }
}
