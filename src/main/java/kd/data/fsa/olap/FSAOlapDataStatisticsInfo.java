/*
 * Counts query rows per dimension-member combination and then groups those members for processing.
 * Callers pass each row to updateDimMemberCnt, which counts it under its primary-dimension value
 * and, when a secondary dimension exists, under its secondary value; record and skip totals are
 * bumped separately through updateTotalCnt and updateSkipCnt. refreshStatistics derives the
 * combination count and must run after updates before getTotalDimComboCnt reflects them, while
 * merge folds another instance in and refreshes. getSortedDimMemberStatistics orders members by
 * count and splits large ones off by a threshold.
 */
package kd.data.fsa.olap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.data.disf.model.impl.IDataMapEntry;

/**
 * 数据统计以及维度组合信息类
 */
public class FSAOlapDataStatisticsInfo implements Serializable
{
    private static final long serialVersionUID = 6853016437933117646L;

    protected static final int TotalRecCnt = 0; // 总数据量
    protected static final int TotalDimComboCnt = 1; // 总维度组合数
    protected static final int SkipDimComboCnt = 2; // 跳过执行数据量

    protected static final int PrimaryDim = 0; // 主维度编码
    protected static final int SecondaryDim = 1; // 辅助维度编码

    /**
     * Index in the result of getSortedDimMemberStatistics of the group whose counts are at or
     * under the threshold; NeedSplitMemGroup indexes the group above it.
     */
    public static final int ProcessMemGroup = 0;
    public static final int NeedSplitMemGroup = 1;

    // 查询总数为 0，数据维度组合总数为 1，跳过总数为 2
    protected long[] totalCnt;
    // 元素0=主维度编码及列索引，元素1=辅助维度编码及列索引
    protected IDataMapEntry<String, Integer>[] dimInfo;

    /**
     * Outer key is a row's primary-dimension value; the inner map counts rows per secondary value,
     * or per the same primary value when there is no secondary dimension, which leaves one entry
     * per inner map.
     */
    protected Map<Object, Map<Object, Integer>> dimMemberComboStatistics;

    protected boolean hasSecondaryDim;

    /**
     * The entry's value is the column index in each row array that updateDimMemberCnt reads; all
     * counters start at zero.
     */
    public FSAOlapDataStatisticsInfo(IDataMapEntry<String, Integer> primaryDim)
    {
        if (primaryDim == null)
        {
            throw new KDBizException("未指定任何查询维度");
        }
        dimInfo = new IDataMapEntry[2];
        dimInfo[PrimaryDim] = primaryDim;
        hasSecondaryDim = false;
        dimMemberComboStatistics = new HashMap<>(16);
        totalCnt = new long[3];
        totalCnt[TotalRecCnt] = 0;
        totalCnt[TotalDimComboCnt] = 0;
        totalCnt[SkipDimComboCnt] = 0;
    }

    public FSAOlapDataStatisticsInfo(IDataMapEntry<String, Integer> primaryDim, IDataMapEntry<String, Integer> secondaryDim)
    {
        this(primaryDim);
        if (secondaryDim == null)
        {
            throw new KDBizException("未指定任何辅助查询维度");
        }
        this.dimInfo[SecondaryDim] = secondaryDim;
        this.hasSecondaryDim = true;
    }

    /**
     * Example with primary column 0 and secondary column 2: the row ["A", x, "s1"] seen twice
     * gives {"A": {"s1": 2}}; without a secondary the row ["A"] gives {"A": {"A": 1}}. Totals are
     * not touched here, and a null member value counts as its own key.
     */
    public void updateDimMemberCnt(Object[] rowData)
    {
        Map<Object, Integer> dimMemBufMap = this.dimMemberComboStatistics.computeIfAbsent(rowData[this.dimInfo[PrimaryDim].getValue()], v -> new HashMap<>(128));
        dimMemBufMap.compute(rowData[this.dimInfo[this.hasSecondaryDim ? SecondaryDim : PrimaryDim].getValue()], (k, v) -> (v == null ? 0 : v) + 1);
    }

    public void updateTotalCnt()
    {
        this.totalCnt[TotalRecCnt]++;
    }

    public void updateSkipCnt()
    {
        this.totalCnt[SkipDimComboCnt]++;
    }

    /**
     * Rebuilt from the map on each call rather than kept incrementally. With a secondary
     * dimension, {"A": {"s1": 2, "s2": 1}, "B": {"s1": 4}} gives 3 combinations; without one it is
     * the number of primary members.
     */
    public void refreshStatistics()
    {
        int dimCombCnt = 0;
        if (this.hasSecondaryDim)
        {
            for (Map<Object, Integer> memMap : this.dimMemberComboStatistics.values())
            {
                if (memMap == null)
                {
                    continue;
                }
                dimCombCnt += memMap.size();
            }
        } else
        {
            dimCombCnt = this.dimMemberComboStatistics.size();
        }
        this.totalCnt[TotalDimComboCnt] = dimCombCnt;
    }

    /**
     * 合并当前维度成员动态统计信息
     *
     * @param srcStatisticInfo 待合并的维度成员统计信息对象
     */
    public void merge(FSAOlapDataStatisticsInfo srcStatisticInfo)
    {
        // The source's dimension info is not compared with this one's; counts per combination are
        // added, source members with empty inner maps are skipped, and the combination total is
        // recomputed rather than summed.
        this.totalCnt[TotalRecCnt] += srcStatisticInfo.getTotalRecCnt();
        this.totalCnt[SkipDimComboCnt] += srcStatisticInfo.getSkipRecCnt();
        Map<Object, Integer> bufMap;
        for (Map.Entry<Object, Map<Object, Integer>> en : srcStatisticInfo.dimMemberComboStatistics.entrySet())
        {
            if (en.getValue().isEmpty())
            {
                continue;
            }
            bufMap = this.dimMemberComboStatistics.computeIfAbsent(en.getKey(), v -> new HashMap<>(en.getValue().size()));
            for (Map.Entry<Object, Integer> memEn : en.getValue().entrySet())
            {
                bufMap.compute(memEn.getKey(), (key, value) -> (value == null ? 0 : value) + memEn.getValue());
            }
        }
        refreshStatistics();
    }

    /**
     * Always two slots; slot 1 stays null when no secondary dimension was given.
     */
    public String[] getDimNumbers()
    {
        String[] dimNumbers = new String[this.dimInfo.length];
        for (int i = 0; i < dimNumbers.length; i++)
        {
            if (this.dimInfo[i] != null)
            {
                dimNumbers[i] = this.dimInfo[i].getKey();
            }
        }
        return dimNumbers;
    }

    /**
     * 返回按主维度分组、按数量降序排序后的维度成员及对应的数量<br>
     * 存在两个元素的数组，其中元素0 = 直接处理的分组，1 = 需拆分的分组
     *
     * @param splitGroupSize 判断分组阈值，当某一组维度成员对等组合数量超过该分组阈值后，将拆分为单独的分组执行
     * @return 存在两个元素的数组
     */
    public Map<Object, List<Map.Entry<Object, Integer>>>[] getSortedDimMemberStatistics(int splitGroupSize)
    {
        // With a secondary dimension each primary member keeps its own list sorted by count
        // descending, while the members stay in HashMap order; without one each member becomes a
        // one-entry list and the members themselves are ordered by count descending.
        Map<Object, List<Map.Entry<Object, Integer>>> sortBufMap = new LinkedHashMap<>(this.dimMemberComboStatistics.size());
        Map<Object, List<Map.Entry<Object, Integer>>>[] resultMaps = new Map[2];
        if (this.hasSecondaryDim)
        {
            for (Map.Entry<Object, Map<Object, Integer>> en : this.dimMemberComboStatistics.entrySet())
            {
                List<Map.Entry<Object, Integer>> sortBufList = sortBufMap.computeIfAbsent(en.getKey(), v -> new ArrayList<>(en.getValue().entrySet()));
                Collections.sort(sortBufList, (src, target) -> target.getValue() - src.getValue());
            }
        } else // primary group for one loop
        {

            List<Map.Entry<Object, Integer>> sortBufList = new ArrayList<>(this.dimMemberComboStatistics.size());
            for (Map.Entry<Object, Map<Object, Integer>> en : this.dimMemberComboStatistics.entrySet())
            {
                // updateDimMemberCnt fills each inner map here with one entry keyed by the same
                // member, so the first entry is that member's count.
                sortBufList.add(en.getValue().entrySet().iterator().next());
            }
            Collections.sort(sortBufList, (src, target) -> target.getValue() - src.getValue());
            sortBufList.forEach(v -> {
                sortBufMap.put(v.getKey(), Collections.singletonList(v));
            });
        }
        // A negative threshold puts everything in the process group and leaves the split group as
        // an immutable empty map.
        if (splitGroupSize < 0)
        {
            resultMaps[ProcessMemGroup] = sortBufMap;
            resultMaps[NeedSplitMemGroup] = Collections.emptyMap();
        } else
        {
            resultMaps[ProcessMemGroup] = new LinkedHashMap<>(sortBufMap.size());
            resultMaps[NeedSplitMemGroup] = new LinkedHashMap<>(sortBufMap.size());
            List<Map.Entry<Object, Integer>> sortBufList;
            for (Map.Entry<Object, List<Map.Entry<Object, Integer>>> en : sortBufMap.entrySet())
            {
                if ((sortBufList = en.getValue()) == null || sortBufList.isEmpty())
                {
                    continue;
                }
                List<Map.Entry<Object, Integer>> processBufList = new LinkedList<>(), splitBufList = new LinkedList<>();
                for (Map.Entry<Object, Integer> memEn : en.getValue())
                {
                    // Only counts strictly above the threshold are split off. Example with
                    // threshold 2: "A": [s1=4, s2=2] yields process {"A": [s2=2]} and split {"A":
                    // [s1=4]}; a member appears in a group only when its list there is non-empty.
                    if (memEn.getValue() > splitGroupSize)
                    {
                        splitBufList.add(memEn);
                    } else
                    {
                        processBufList.add(memEn);
                    }
                }
                if (!processBufList.isEmpty())
                {
                    resultMaps[ProcessMemGroup].put(en.getKey(), processBufList);
                }
                if (!splitBufList.isEmpty())
                {
                    resultMaps[NeedSplitMemGroup].put(en.getKey(), splitBufList);
                }
            }
        }
        return resultMaps;
    }

    @Override
    public String toString()
    {
        return "FSAOlapDataStatisticsInfo{" +
                "totalCnt=" + Arrays.toString(totalCnt) +
                ", dimInfo=" + Arrays.toString(dimInfo) +
                ", dimMemberComboStatistics=" + dimMemberComboStatistics +
                ", hasSecondaryDim=" + hasSecondaryDim +
                '}';
    }

    public long getTotalRecCnt()
    {
        return this.totalCnt[TotalRecCnt];
    }

    public long getSkipRecCnt()
    {
        return this.totalCnt[SkipDimComboCnt];
    }

    /**
     * Returns the value refreshStatistics last stored, so it stays 0 until refreshStatistics or
     * merge has run.
     */
    public long getTotalDimComboCnt()
    {
        if (this.totalCnt.length > TotalDimComboCnt)
        {
            return this.totalCnt[TotalDimComboCnt];
        } else
        {
            return 0;
        }

    }

    public IDataMapEntry<String, Integer>[] getDimInfo()
    {
        return dimInfo;
    }

    /**
     * Returns the internal map itself, so changes made through it alter later counts and
     * groupings.
     */
    public Map<Object, Map<Object, Integer>> getDimMemberComboStatistics()
    {
        return dimMemberComboStatistics;
    }

    public boolean isHasSecondaryDim()
    {
        return hasSecondaryDim;
    }
}
