/*
 * An IDataBaseModel subtype with all three value types as Object, adding no members.
 */
package kd.data.fsa.model.version;

import kd.data.disf.model.impl.IDataBaseModel;

public class FSAHistorySetListModel extends IDataBaseModel<Object, Object, Object>
{
}
