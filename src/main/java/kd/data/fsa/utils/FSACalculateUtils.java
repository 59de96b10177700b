/*
 * Evaluates arithmetic formulas over one or more groups of numeric data, where formulas refer to
 * data keys or to other formulas by writing a number in square brackets. The constructors copy
 * each data group into a map whose keys gain the prefix A and keep these maps in dataCacheLists,
 * with dataCache left pointing at the last group. Batch calculation first expands every formula
 * into one that mentions only data keys, inlining referenced formulas in parentheses and rejecting
 * cycles and undefined numbers. It then evaluates each expanded text once per group through
 * FormulaEngine. The fields hasParsedNumber, numberCalcformulars and legitimateCalcformulars hold
 * the expansion state and are reset at the start of each batch.
 */
package kd.data.fsa.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.formula.platform.engine.FormulaEngine;
import kd.bos.formula.platform.engine.RunFormulaException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.data.disf.model.impl.IDataMapEntry;

/**
 * 公式计算助手
 */
public class FSACalculateUtils<T extends Number> {

    private static final Log logger = LogFactory.getLog(FSACalculateUtils.class);

    // 已开始解析的数字编码，用于发现循环依赖
    private Set<String> hasParsedNumber = new HashSet<>();
    /**
     * One map per data group, in constructor order; calculate returns one result per map, in the
     * same order.
     */
    List<Map<String, T>> dataCacheLists;
    /**
     * The last group built; parseElement consults only this map to decide whether a bracketed
     * number is a data key, so a key present only in earlier groups is not treated as data.
     */
    Map<String, T> dataCache;
    // <数字编码,计算脚本原型>
    Map<String, String> numberCalcformulars;
    // 数字编码，需要计算的结果
    Map<String, String> legitimateCalcformulars;

    /**
     * 构造函数 每个数字标识对应多组数据
     *
     * @param map key数字标识，value各组数据的值
     * @param top 数据组数
     */
    public FSACalculateUtils(final Map<String, T[]> map, final int top) {
        // An empty map leaves dataCacheLists null, which makes calculate throw.
        if (!map.isEmpty()) {
            dataCacheLists = new ArrayList<>(top);
            // Group i takes element i of every array, so each array must hold at least top values.
            // Example: {P0:[1,2]} with top 2 gives the groups {AP0:1} and {AP0:2}.
            for (int i = 0; i < top; i++) {
                // A capacity of size/0.75+1 holds all entries under the default load factor
                // without resizing; 3 entries give 5.
                Map<String, T> cacheMap = new HashMap<>((int) (map.size() / 0.75F) + 1);

                for (Map.Entry<String, T[]> entry : map.entrySet()) {
                    String key = entry.getKey();
                    T value = entry.getValue()[i];

                    cacheMap.put("A" + key, value);
                }
                dataCache = cacheMap;
                dataCacheLists.add(cacheMap);
            }
        }
    }

    /**
     * 构造函数 每个map为一组数据
     *
     * @param map key数字标识，value数据值
     */
    public FSACalculateUtils(final Map<String, T>... map) {
        if (map.length > 0) {
            dataCacheLists = new ArrayList<>(map.length);
            for (Map<String, T> stringTMap : map) {
                Map<String, T> cacheMap = new HashMap<>((int) (stringTMap.size() / 0.75F) + 1);
                for (Map.Entry<String, T> entry : stringTMap.entrySet()) {
                    String key = entry.getKey();
                    T value = entry.getValue();
                    cacheMap.put("A" + key, value);
                }
                dataCache = cacheMap;
                dataCacheLists.add(cacheMap);
            }
        }
    }

    /**
     * 计算单个公式
     *
     * @param calcformular 计算公式
     * @return 每组数据的计算结果
     */
    public List<T> calculate(String calcformular) {
        if (StringUtils.isEmpty(calcformular) || CollectionUtils.isEmpty(dataCacheLists)) {
            logger.error("calcformular is null or dataCacheLists is empty");
            throw new KDBizException("calcformular is null or dataCacheLists is empty");
        }
        // 原型取别名，这部分在转化原型数据的时候做了
        String[] split = calcformular.split("\\s+");
        StringBuilder sb = new StringBuilder();
        // Splitting on whitespace, then turning brackets into the prefix A, makes references match
        // the cache keys: "[ P0 ] + [P1]" yields the tokens "[", "P0", "]", "+", "[P1]", which
        // join to "AP0+AP1".
        for (int i = 0; i < split.length; i++) {
            String str = split[i].replaceAll("\\s+", "").replaceAll("\\[", "A").replaceAll("]", "");
            sb.append(str);
        }
        List<T> returnList = new ArrayList<>(dataCacheLists.size());
        String strCalcformular = sb.toString();
        // The same text is run against each group map, so variables such as AP0 resolve to that
        // group's values.
        for (Map<String, T> map : dataCacheLists) {
            T ts = null;
            try {
                ts = (T) FormulaEngine.runFormula(strCalcformular, map);
            } catch (RunFormulaException e) {
                // A formula failure whose message mentions null is reported as an empty checked
                // field; other formula failures are only logged, and null is added as that group's
                // result.
                logger.error("script:" + calcformular + ",error :" + e.getMessage(), e);
                if (e.getMessage().contains("null")) {
                    String errMsg = ResManager.loadKDString("检查字段的值为空，无法执行检查", "RunFormulaException_0", "data-fsa-core");
                    throw new KDBizException(errMsg);
                }
            } catch (Exception e) {
                // Any other exception is rethrown as a KDBizException carrying only its message.
                throw new KDBizException(e.getMessage());
            }
            returnList.add(ts);
        }

        return returnList;
    }

    /**
     * 批量计算公式
     *
     * @param map key数字标识，value计算脚本原型
     * @return 计算结果
     */
    public List<IDataMapEntry<String, List<T>>> calculate(final Map<String, String> map) {
        Map<String, String> cacheCalculates = depend2Independent(map);
        List<IDataMapEntry<String, List<T>>> list = new ArrayList<>(cacheCalculates.size());
        for (Map.Entry<String, String> entry : cacheCalculates.entrySet()) {
            // Expanded keys carry the prefix A, which substring(1) strips so results use the
            // caller's numbers; each formula yields a list with one value per data group.
            list.add(new IDataMapEntry<>(entry.getKey().substring(1), calculate(entry.getValue())));
        }
        return list;
    }

    /**
     * 带依赖的公式转换为不带依赖的
     *
     * @param map key数字标识，value计算脚本原型
     */
    private Map<String, String> depend2Independent(final Map<String, String> map) {

        // Each batch starts fresh: formulas are rekeyed with the prefix A, and the expansion cache
        // and the visit set are replaced or cleared, so state from an earlier batch cannot leak
        // in.
        numberCalcformulars = calculateMapKeySetA(map);
        legitimateCalcformulars = new HashMap<>((int) (map.size() / 0.75F) + 1);
        hasParsedNumber.clear();
        for (Map.Entry<String, String> entry : numberCalcformulars.entrySet()) {
            String number = entry.getKey();
            // A formula already expanded as a dependency of an earlier entry is returned from
            // legitimateCalcformulars rather than parsed again.
            String calcformular = parseCalcformular(number);
            legitimateCalcformulars.put(number, calcformular);
        }
        return legitimateCalcformulars;
    }

    private Map<String, String> calculateMapKeySetA(final Map<String, String> collect) {
        // 键加前缀A，与数据缓存的键保持一致
        Map<String, String> cacheMap = new HashMap<>((int) (collect.size() / 0.75F) + 1);
        for (Map.Entry<String, String> entry : collect.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            cacheMap.put("A" + key, value);
        }

        return cacheMap;
    }

    // 解析计算公式的原型
    private String parseCalcformular(final String number) {
        // Marking before expanding lets parseElement detect a reference back to a number still
        // being expanded. Example: with A=[B] and B=[A], expanding A marks A and expands B;
        // meeting [A] there finds A marked but not yet expanded, so it throws.
        hasParsedNumber.add(number);
        String calcformulars = numberCalcformulars.get(number);
        String numberFormula = legitimateCalcformulars.get(number);
        return numberFormula != null ? numberFormula : parseElement(calcformulars);
    }

    // 解析原型
    // [ P0 ]+[ P0 ]*[P0]

    /**
     * [P0][P1][P2][P3] 编辑时 中括号里面的数字可以带空格 例如 [ P0 ] +[P1 ]
     *
     * @param calcformular 需要解析的原型
     * @return 解析后的数字原型
     */
    private String parseElement(String calcformular) {
        // The lazy group stops at the first closing bracket, so each bracket pair is one
        // reference; group 1 holds the text inside, which is trimmed before lookup.
        Pattern pattern = Pattern.compile("\\[(.*?)\\]");
        Matcher m = pattern.matcher(calcformular);
        // Each reference is resolved in this order: a data key, then an already expanded formula,
        // then another formula; anything else is undefined. A number that is both a data key and a
        // formula resolves to the data.
        while (m.find()) {
            boolean isNeedParentheses = true;
            String needToReplaceStr = m.group(0);
            String calcformularElement = m.group(1);
            String number = "A" + calcformularElement.trim();
            String numberCalcformular = "";
            String numberFormula = legitimateCalcformulars.get(number);
            if (numberFormula != null && !dataCache.containsKey(number)) {
                numberCalcformular = numberFormula;
            } else if (dataCache.containsKey(number)) {
                // 去掉前缀A并保留中括号，计算时再统一替换
                numberCalcformular = "[" + number.substring(1) + "]";
                // A data reference stays as a bracketed token without parentheses, since a single
                // variable needs no grouping.
                isNeedParentheses = false;
            } else if (numberCalcformulars.containsKey(number)) {
                if (hasParsedNumber.contains(number)) {
                    throw new KDBizException("unresolved number : " + number);
                } else {
                    // Recursively expands the referenced formula; the result is cached so that
                    // later references reuse it.
                    numberCalcformular = parseCalcformular(number);
                    legitimateCalcformulars.put(number, numberCalcformular);
                }
            } else {
                throw new KDBizException("the " + number + " is not defined");
            }

            // Parentheses keep the inlined formula's precedence: with F1=[a]+[b], [F1]*[c] becomes
            // ([a]+[b])*[c] rather than [a]+[b]*[c].
            if (isNeedParentheses) {
                numberCalcformular = "(" + numberCalcformular + ")";
            }
            // The matcher keeps scanning the original text while replacements go into
            // calcformular; replace swaps every copy of the matched text at once, so a reference
            // repeated in exactly the same form is fully substituted on its first match.
            calcformular = calcformular.replace(needToReplaceStr, numberCalcformular);
        }
        return calcformular;
    }
}
