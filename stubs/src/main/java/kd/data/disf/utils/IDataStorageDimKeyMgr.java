package kd.data.disf.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement of the data framework's dimension key store: gives each member of a dimension a
 * small index, in the order the members are first seen, and the member back from its index.
 */
public class IDataStorageDimKeyMgr<K> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<Map<K, Integer>> indexes = new ArrayList<>();
    private final List<List<K>> members = new ArrayList<>();

    /** The index of the member in the dimension; with addIfAbsent, a new member gets the next one. */
    public synchronized Integer getDimKeyInnerIndex(int dimIndex, K member, boolean addIfAbsent) {
        while (indexes.size() <= dimIndex) {
            indexes.add(new HashMap<>());
            members.add(new ArrayList<>());
        }
        Integer index = indexes.get(dimIndex).get(member);
        if (index == null && addIfAbsent) {
            index = members.get(dimIndex).size();
            indexes.get(dimIndex).put(member, index);
            members.get(dimIndex).add(member);
        }
        return index;
    }

    /** The member with this index in the dimension, or null. */
    public synchronized K getDimMemberByIndex(int dimIndex, int index) {
        return dimIndex < members.size() && index < members.get(dimIndex).size() ? members.get(dimIndex).get(index) : null;
    }
}
