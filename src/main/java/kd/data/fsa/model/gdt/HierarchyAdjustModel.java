/*
 * Holds only the three base values: v1 is the number, v2 the name and v3 the hierarchy level. Each
 * constructor hands its input, whether three values, an Object array or a fastjson JSONArray,
 * straight to the base class.
 */
package kd.data.fsa.model.gdt;

import com.alibaba.fastjson.JSONArray;

import kd.data.disf.model.impl.IDataBaseModel;

/***
 * 上移下移模型
 */
public class HierarchyAdjustModel extends IDataBaseModel<String, String, Integer> {
    private static final long serialVersionUID = 8978391983624023747L;

    public HierarchyAdjustModel() {
    }

    public HierarchyAdjustModel(Object[] values) {
        super(values);
    }

    public HierarchyAdjustModel(String number, String name, Integer hierarchy) {
        super(number, name, hierarchy);
    }

    public HierarchyAdjustModel(JSONArray jsonArray) {
        super(jsonArray);
    }

    public String getNumber() {
        return v1;
    }

    public String getName() {
        return v2;
    }


    public Integer getHierarchy() {
        return v3;
    }

}
