package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.Locale;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Stand-in for the host platform's property list of an entity type; names match without regard to
 * case.
 */
public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

    private static final long serialVersionUID = 1L;

    public IDataEntityProperty get(String name) {
        if (name == null) {
            return null;
        }
        String key = name.toLowerCase(Locale.ENGLISH);
        for (IDataEntityProperty prop : this) {
            if (prop.getName().toLowerCase(Locale.ENGLISH).equals(key)) {
                return prop;
            }
        }
        return null;
    }

    public boolean containsKey(String name) {
        return get(name) != null;
    }
}
