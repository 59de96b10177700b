/*
 * Holds a version query filter in the first two value slots of IDataBaseModel: v1 is the
 * use-latest-version flag and v2 the set of banned version ids, both read through the getters.
 */
package kd.data.fsa.model.version;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashSet;
import java.util.Set;

import kd.data.disf.model.impl.IDataBaseModel;

public class FSADataVersionQueryFilterModel extends IDataBaseModel<Boolean, Set<Long>, Object>
{

    public FSADataVersionQueryFilterModel()
    {

    }

    public FSADataVersionQueryFilterModel(Object[] v)
    {
        super(v);
    }

    public FSADataVersionQueryFilterModel(Boolean useLatestVersion, Set<Long> banVersionSet, Object v3)
    {
        super(useLatestVersion, banVersionSet, v3);
    }

    public FSADataVersionQueryFilterModel(JSONArray jsonArray)
    {
        super(jsonArray);
    }

    /**
     * Reads only slots 0 and 1 and leaves v3 untouched; v2 always ends up a non-null set. Example:
     * [true, [3, 5]] gives v2 = {3L, 5L}, while a slot 1 that is empty or not a JSONArray gives an
     * empty set. A non-numeric element fails the Number cast.
     */
    @Override
    protected void updateValueArray(Object[] v)
    {
        this.v1 = getBoolean(v, 0);
        if (v[1] instanceof JSONArray)
        {
            JSONArray jsonArray = (JSONArray) v[1];
            if (!jsonArray.isEmpty())
            {
                Set<Long> banVersionSet = new HashSet<>(10);
                // parsed JSON numbers may be Integer or Long
                jsonArray.forEach(element -> banVersionSet.add(((Number) element).longValue()));
                this.v2 = banVersionSet;
            } else
            {
                this.v2 = new HashSet<>(0);
            }
        } else
        {
            this.v2 = new HashSet<>(0);
        }

    }

    @JSONField(serialize = false)
    @JsonIgnore
    public Boolean getUseLatestVersion()
    {
        return this.v1;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public Set<Long> getBanVersionSet()
    {
        return this.v2;
    }
}
