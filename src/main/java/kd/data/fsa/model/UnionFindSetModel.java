/*
 * A disjoint-set structure over the values of a list: each value is wrapped in an Element, and
 * subclasses decide through checkElementCanBeUnion whether two groups may join. fatherMap links
 * each element toward its group head, and sizeMap holds a size only for current heads, so sets()
 * is the number of groups.
 */
package kd.data.fsa.model;

import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import kd.data.disf.utils.Tuple;

/**
 * 并查集的抽象模型
 *
 */
public abstract class UnionFindSetModel<V> {

    public HashMap<V, Element<V>> elementMap;
    public HashMap<Element<V>, Element<V>> fatherMap;
    public HashMap<Element<V>, Integer> sizeMap;

    /**
     * Each value starts as its own group of size 1. A duplicate value keeps only its last Element
     * in elementMap, while the earlier Element stays behind as an extra head that sets() still
     * counts.
     */
    public UnionFindSetModel(List<V> list) {
        elementMap = new HashMap(list.size());
        fatherMap = new HashMap(list.size());
        sizeMap = new HashMap(list.size());
        for (V v : list) {
            Element<V> element = new Element(v);
            elementMap.put(v, element);
            fatherMap.put(element, element);
            sizeMap.put(element, 1);
        }
    }

    public static class Element<V> {
        public V value;

        public Element(V value) {
            this.value = value;
        }
    }

    /**
     * Follows parents up to the head, then points every element on the path straight at it so
     * later lookups are short. Example: d→c→b with b its own father returns b, and d and c both
     * point to b afterwards.
     */
    public Element<V> findFather(Element<V> cur) {
        Stack<Element<V>> path = new Stack<>();
        while (cur != fatherMap.get(cur)) {
            path.push(cur);
            cur = fatherMap.get(cur);
        }
        while (!path.isEmpty()) {
            fatherMap.put(path.pop(), cur);
        }
        return cur;
    }

    private boolean isSameCollection(Element<V> cur1, Element<V> cur2) {
        return findFather(cur1).equals(findFather(cur2));
    }

    public boolean union(V a, V b) {
        Element<V> elementA = elementMap.get(a);
        Element<V> elementB = elementMap.get(b);
        // checkElementCanBeUnion receives the original elements, not their heads, and is consulted
        // only when the two heads differ.
        if (!isSameCollection(elementA, elementB) && checkElementCanBeUnion(elementA, elementB)) {
            Tuple<Element<V>, Element<V>> fatherAndChild = checkFatherAndChild(a, b);
            Element<V> bigfather = fatherAndChild.getK();
            Element<V> smallfather = fatherAndChild.getV();
            // The smaller group's head goes under the larger's, and on a tie the head of a wins.
            // Example: sizes 3 and 2 leave one head of size 5, and the other head is removed from
            // sizeMap.
            fatherMap.put(smallfather, bigfather);
            //先把big的mapSize更新好
            int bigSetSize = sizeMap.get(bigfather);
            int smallSetSize = sizeMap.get(smallfather);
            sizeMap.put(bigfather, bigSetSize + smallSetSize);
            //再删除small  注意顺序不要反了
            sizeMap.remove(smallfather);
            return true;
        }
        return false;
    }

    public int sets() {
        return sizeMap.size();
    }

    //用于合并的两个元素是否可以合并
    public abstract boolean checkElementCanBeUnion(Element<V> a, Element<V> b);

    //判断哪个是大头 哪个是小头
    public Tuple<Element<V>, Element<V>> checkFatherAndChild(V a, V b) {
        Element<V> aHead = findFather(elementMap.get(a));
        Element<V> bHead = findFather(elementMap.get(b));
        int aSetSize = sizeMap.get(aHead);
        int bSetSize = sizeMap.get(bHead);
        Element<V> big = aSetSize >= bSetSize ? aHead : bHead;
        Element<V> small = big == aHead ? bHead : aHead;
        return new Tuple<>(big, small);
    }
}
