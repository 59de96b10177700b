/*
 * Maps a source data row to a property of a target entity by joining selected column values into a
 * lookup key. The factory methods resolve each target field name to a property of the given
 * entity, index it under its source value list joined with ';', and store per category the row
 * positions to read. convert then builds the same kind of key from a row and returns the matching
 * property.
 */
package kd.data.fsa.engine.transformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.data.disf.algo.IColumnValueConverter;

public class ColumnValueWritePosTransformer implements IColumnValueConverter<Object[], IDataEntityProperty> {
    private static final long serialVersionUID = -2804203355831557193L;
    private Map<String, IDataEntityProperty> outputDynPropIndexMap;
    /**
     * Indexed by category number; categories missing from the factory input, or given an empty
     * list, stay null.
     */
    private ArrayList<Integer>[] srcFieldValueReadIndexs;

    protected ColumnValueWritePosTransformer() {
    }

    /**
     * 构建多到单(MulToSingle)的字段属性对象
     *
     * @param outputTargetEntityNumber 输出的目标EntityNumber
     * @param srcFieldValueReadIndexs  源字段值读取字段索引位置Map，按种类(Category)存放数据行中用来定位转换为目标字段的字段位置
     * @param transforFieldIndexMap    字段索引位置与目标字段名的对应映射Map,如以list为KEY的转换结果字段存储键名
     * @return ColumnValueWritePosTransformer
     */
    public static ColumnValueWritePosTransformer buildMulToSingleFieldTransformer(String outputTargetEntityNumber,
                                                                                  Map<Integer, List<Integer>> srcFieldValueReadIndexs, Map<List<String>, String> transforFieldIndexMap) {
        //字段属性转换不符合入参要求，无法构建转换器
        if (srcFieldValueReadIndexs == null || srcFieldValueReadIndexs.isEmpty()) {
            throw new KDBizException("读取源字段值的字段读取索引位置Map不能为Null或空");
        }
        ColumnValueWritePosTransformer transformer = new ColumnValueWritePosTransformer();
        MainEntityType outputDynEntity = EntityMetadataCache.getDataEntityType(outputTargetEntityNumber);
        if (transforFieldIndexMap != null && !transforFieldIndexMap.isEmpty()) {
            Map<String, IDataEntityProperty> outputDynPropIndexMap = new LinkedHashMap<>(transforFieldIndexMap.size());
            transformer.outputDynPropIndexMap = outputDynPropIndexMap;
            List<String> srcKeyList;
            for (Map.Entry<List<String>, String> en : transforFieldIndexMap.entrySet()) {
                // Entries with a null or empty source value list are skipped. Each value gets a
                // trailing ';', so ["A","B"] becomes "A;B;"; lists that join to the same string
                // collide and the later entry wins.
                if ((srcKeyList = en.getKey()) != null && !srcKeyList.isEmpty()) {
                    StringBuilder keyBuf = new StringBuilder();
                    for (String k : srcKeyList) {
                        keyBuf.append(k).append(';');
                    }
                    outputDynPropIndexMap.put(keyBuf.toString(), outputDynEntity.getProperty(en.getValue()));
                }
            }
        } else {
            // With no field mapping every convert call returns null.
            transformer.outputDynPropIndexMap = new LinkedHashMap<>(0);
        }
        int maxCategoryIdx = 0;
        for (Integer cate : srcFieldValueReadIndexs.keySet()) {
            maxCategoryIdx = Math.max(maxCategoryIdx, cate);
        }

        // Sized by the largest category, so keys {0, 3} give an array of length 4 whose slots 1
        // and 2 stay null.
        transformer.srcFieldValueReadIndexs = new ArrayList[maxCategoryIdx + 1];
        for (Map.Entry<Integer, List<Integer>> en : srcFieldValueReadIndexs.entrySet()) {
            if (en.getKey() != null && en.getValue() != null && !en.getValue().isEmpty()) {
                // The read positions are copied, so later changes to the caller's list have no
                // effect.
                transformer.srcFieldValueReadIndexs[en.getKey()] = new ArrayList<>(en.getValue());
            }
        }
        return transformer;
    }

    /**
     * 构建多到单(MulToSingle)的字段属性对象(单种类型,Category=0)
     *
     * @param outputTargetEntityNumber 输出的目标EntityNumber
     * @param srcFieldValueReadIndex   源字段值读取字段索引位置List，如: 数据行中[0，2]对应位置的字段用来定位转换为目标字段
     * @param transforFieldIndexMap    字段索引位置与目标字段名的对应映射Map,如以list为KEY的转换结果字段存储键名
     * @return ColumnValueWritePosTransformer
     */
    public static ColumnValueWritePosTransformer buildMulToSingleFieldTransformer(String outputTargetEntityNumber,
                                                                                  List<Integer> srcFieldValueReadIndex, Map<List<String>, String> transforFieldIndexMap) {
        if (srcFieldValueReadIndex == null || srcFieldValueReadIndex.isEmpty()) {
            throw new KDBizException("读取源字段值的字段读取索引位置List不能为Null或空");
        }
        Map<Integer, List<Integer>> srcFieldValueReadIndexMap = new HashMap<>();
        // The single list becomes category 0.
        srcFieldValueReadIndexMap.put(0, srcFieldValueReadIndex);
        return buildMulToSingleFieldTransformer(outputTargetEntityNumber, srcFieldValueReadIndexMap, transforFieldIndexMap);
    }

    @Override
    public IDataEntityProperty convert(int index, Object[] srcRowValue, Object... controlParam) {
        // index selects the category and must have read positions; each position must lie inside
        // srcRowValue.
        List<Integer> readIdxList = srcFieldValueReadIndexs[index];
        StringBuilder keyBuf = new StringBuilder();
        for (int readIdx : readIdxList) {
            // Values are appended in their string form, so with read positions [0, 2] the row
            // ["A", 5, "B"] yields "A;B;" and matches the key built from ["A","B"].
            keyBuf.append(srcRowValue[readIdx]).append(';');
        }
        // Returns null when no mapping has this key.
        return outputDynPropIndexMap.get(keyBuf.toString());
    }

    public int getCategoryCnt(int index) {
        // Number of read positions for the category, 0 when it has none; an index beyond the array
        // throws.
        return srcFieldValueReadIndexs[index] == null ? 0 : srcFieldValueReadIndexs[index].size();
    }
}
