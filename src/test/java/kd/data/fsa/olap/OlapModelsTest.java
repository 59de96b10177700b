/*
 * Checks the OLAP value models and helpers on their own. Template and scheme payloads are read
 * from and written as positional "v" arrays, and dimension role indexes are derived along the way.
 * A read-progress consumer writes percent and elapsed-time text into the FSA distributed cache
 * under a task key. The SQL builder orders selected dimensions by their type key and drops filters
 * that have no members. Member-combination statistics are counted row by row, split into groups by
 * a row limit, and merged.
 */
package kd.data.fsa.olap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.id.ID;
import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.data.disf.cache.DistributeCache;
import kd.data.disf.cache.IDataCacheModule;
import kd.data.disf.event.NotifyEvent;
import kd.data.disf.model.impl.IDataMapEntry;

public class OlapModelsTest {

    @Test
    public void positionalPayloadsRoundTrip() {
        Template template = new Template();
        // The array holds id, number, name, a single-member dimension map, a multi-member
        // dimension map and a list of regions, each region being an area range followed by two
        // dimension maps.
        template.initFromJsonString("{\"v\":[7,\"T1\",\"Balance\",{\"Scenario\":5},{\"Account\":[1,2]},"
                + "[{\"v\":[\"A1:C9\",{\"Period\":[3]},{\"Entity\":[4]}]}]]}");
        assertEquals(Long.valueOf(7), template.getId());
        assertEquals(Integer.valueOf(1), template.getDimTypeIndex().get("Scenario"));
        assertEquals(Integer.valueOf(2), template.getDimTypeIndex().get("Account"));
        // Entity gets index 3 and Period index 4, even though Period comes first in the region's
        // array.
        assertEquals(Integer.valueOf(3), template.getDimTypeIndex().get("Entity"));
        assertEquals(Integer.valueOf(4), template.getDimTypeIndex().get("Period"));

        // A JSON round trip must reproduce the derived role indexes as well as the raw fields.
        Template copy = JSON.parseObject(JSON.toJSONString(template), Template.class);
        assertEquals("T1", copy.getNumber());
        assertEquals("A1:C9", copy.getTmplDimPositions().get(0).getArearange());
        assertEquals(template.getDimTypeIndex(), copy.getDimTypeIndex());

        OlapCslSchemeInfo scheme = JSON.parseObject(JSON.toJSONString(new OlapCslSchemeInfo(5L, "S1", "Scheme", "S1!S")),
                OlapCslSchemeInfo.class);
        assertEquals("S1", scheme.getNumber());
        // The scheme's getV() is the four constructor arguments in order, as a plain array.
        assertEquals("[5,\"S1\",\"Scheme\",\"S1!S\"]", JSON.toJSONString(scheme.getV()));
    }

    @Test
    public void readingProgressGivesThePercentAndTheTimeSinceTheStart() {
        long taskId = ID.genLongId();
        // The start time is set one minute back, so the elapsed part of the info text reads 0:01
        // followed by the seconds.
        FSAOlapGetDataConsumer consumer = new FSAOlapGetDataConsumer(4, System.currentTimeMillis() - 60000, taskId);
        consumer.acceptNotifyEvent(new NotifyEvent(30, "50"));
        consumer.acceptNotifyEvent(new NotifyEvent(20, "50"));
        // Progress is read back as JSON text from the FSA cache under "task_" plus the task id.
        JSONObject progress = JSON.parseObject((String) DistributeCache.getCache(IDataCacheModule.FSA).get("task_" + taskId));
        assertEquals("25", progress.getString("completepercent"));
        // The info starts with the record count of 50 and the elapsed time since the start; the
        // message prints the whole text when the check fails.
        assertTrue(progress.getString("info"), progress.getString("info").startsWith("已读取50条记录,时长0:01:0"));
    }

    @Test
    public void selectCommandTakesDimensionsInTypeOrderThenFilters() {
        OlapSQLBuilder builder = new OlapSQLBuilder("CUBE");
        // With no dimensions selected the builder is not valid.
        assertFalse(builder.validate());
        Map<Integer, List<String>> dims = new HashMap<>();
        dims.put(3, Collections.singletonList("Period"));
        dims.put(1, Collections.singletonList("Account"));
        dims.put(2, Arrays.asList("Entity", "Currency"));
        // Keys are dimension types; the command lists them in ascending key order (1, 2, 3), each
        // key's names kept in list order.
        builder.batchAddSelectDimensions(dims);
        // A filter without members, such as Year here, is left out of the command's filter map.
        builder.addDimFilter("Entity", "E1", "E2").addDimFilter("Year");
        assertTrue(builder.validate());

        SelectCommandInfo info = builder.buildSelectCommandInfo();
        assertEquals(Arrays.asList("Account", "Entity", "Currency", "Period"), info.getDimensions());
        // No measure is added, so FMONEY is the default measure.
        assertEquals(Collections.singletonList("FMONEY"), info.getMeasures());
        assertEquals(Collections.singleton("Entity"), info.getFilter().keySet());
        assertEquals(2, info.getFilter().get("Entity").size());
        // Each build gives a new command object, and the map the caller passed in is left
        // unchanged.
        assertNotSame(info, builder.buildSelectCommandInfo());
        assertEquals(Collections.singletonList("Period"), dims.get(3));
    }

    @Test
    public void statisticsCountCombinationsAndSplitGroupsByLimit() {
        // Entity is read from row index 1 and Account from index 2; index 0 of each row is not a
        // counted member.
        FSAOlapDataStatisticsInfo stats = new FSAOlapDataStatisticsInfo(new IDataMapEntry<>("Entity", 1),
                new IDataMapEntry<>("Account", 2));
        // Three distinct Entity/Account pairs: E1/A1 three times, E1/A2 once and E2/A1 once, five
        // rows in all.
        Object[][] rows = {{1, "E1", "A1"}, {1, "E1", "A1"}, {1, "E1", "A1"}, {1, "E1", "A2"}, {1, "E2", "A1"}};
        for (Object[] row : rows) {
            stats.updateDimMemberCnt(row);
            stats.updateTotalCnt();
        }
        stats.refreshStatistics();
        assertEquals(5, stats.getTotalRecCnt());
        assertEquals(3, stats.getTotalDimComboCnt());

        // With limit 2, only E1/A1 (3 rows) goes to the need-split group; E1/A2 and E2/A1 go to
        // the process group, which holds two entities.
        Map<Object, List<Map.Entry<Object, Integer>>>[] groups = stats.getSortedDimMemberStatistics(2);
        assertEquals("A1", groups[FSAOlapDataStatisticsInfo.NeedSplitMemGroup].get("E1").get(0).getKey());
        assertEquals(1, groups[FSAOlapDataStatisticsInfo.NeedSplitMemGroup].size());
        assertEquals("A2", groups[FSAOlapDataStatisticsInfo.ProcessMemGroup].get("E1").get(0).getKey());
        assertEquals(2, groups[FSAOlapDataStatisticsInfo.ProcessMemGroup].size());

        FSAOlapDataStatisticsInfo other = new FSAOlapDataStatisticsInfo(new IDataMapEntry<>("Entity", 1),
                new IDataMapEntry<>("Account", 2));
        other.updateDimMemberCnt(new Object[] {1, "E3", "A1"});
        // The merged statistics have no total count or refresh of their own, yet they still add
        // the new pair E3/A1, giving 4 combinations.
        stats.merge(other);
        assertEquals(4, stats.getTotalDimComboCnt());
        // With a limit of -1, no combination is put in the need-split group.
        assertEquals(0, stats.getSortedDimMemberStatistics(-1)[FSAOlapDataStatisticsInfo.NeedSplitMemGroup].size());
    }
}
