/*
 * Maps one dimension filter row of a sync task to and from a DynamicObject. The three generic
 * slots inherited from IDataBaseModel hold the dimension name (v1), number (v2) and old dimension
 * number (v3); filterMode and the list of member models are extra state. Reading fills the slots
 * in fetchBaseValueFromDynamicObject, and the members and filter mode in
 * fetchValueFromDynamicObject. Writing puts all of it back, adding one child row per member.
 */
package kd.data.fsa.model.sync;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.data.disf.model.impl.IDataBaseModel;

public class FSADataSyncTaskDimFilterModel extends IDataBaseModel<String, String, String>{
	 
	private List<FSADataSyncTaskMemberModel> members;
	private String filterMode;
	
	 
	
	public FSADataSyncTaskDimFilterModel() {
		super();
	}
	
	/**
	 * Maps name, number and olddimnumber to v1, v2 and v3; filterMode and the members list are
	 * kept as given.
	 */
	public FSADataSyncTaskDimFilterModel(String name, String number,String olddimnumber,String filterMode,List<FSADataSyncTaskMemberModel> members) { 
		super();
		this.v1 = name;
		this.v2 = number;
		this.filterMode = filterMode;
		this.members = members;
		this.v3 = olddimnumber;
	}
	public String getNumber() {	
		return v2;
	}
	public String getName() {
		return v1;
	}
	public String getFilterMode() {
		return filterMode;
	}
	public List<FSADataSyncTaskMemberModel> getMembers() {
		return members;
	}
	
	public void setName(String name) {
		this.v1 = name;
	}
	
	public void setNumber(String number) {
		this.v2 = number;
	}
	
	public void setFilterMode(String filterMode) {
		this.filterMode = filterMode;
	}
	
	public void setMembers(List<FSADataSyncTaskMemberModel> members) {
		this.members = members;
	}
	
	
	public String getOlddimnumber() {
		return v3;
	}
	public void setOlddimnumber(String olddimnumber) {
		this.v3 = olddimnumber;
	}
	protected void fetchBaseValueFromDynamicObject(DynamicObject sourceDynamicObject) {
		this.v1 = getString(sourceDynamicObject, "dimname");
		this.v2 = getString(sourceDynamicObject, "dimnumber");
		this.v3 = getString(sourceDynamicObject, "olddimnumber");
		
	}
	
	protected void fetchValueFromDynamicObject(DynamicObject sourceDynamicObject) {
		DynamicObjectCollection filtermemberCollection = sourceDynamicObject.getDynamicObjectCollection("subentryentity");
		// Replaces any previous member list with one sized to the child rows; each row is loaded
		// by its own FSADataSyncTaskMemberModel, so three rows in subentryentity give three
		// members in the same order.
		this.members = new ArrayList<FSADataSyncTaskMemberModel>(filtermemberCollection.size());
		FSADataSyncTaskMemberModel fsaDataSyncTaskMemberModel;
		DynamicObject dynamicObject;
		for(int i=0;i < filtermemberCollection.size();i++) {
			fsaDataSyncTaskMemberModel = new FSADataSyncTaskMemberModel();
			dynamicObject = filtermemberCollection.get(i);
			fsaDataSyncTaskMemberModel.loadFromDynamicObject(dynamicObject);
			members.add(fsaDataSyncTaskMemberModel);
		}
		this.filterMode = sourceDynamicObject.getString("filtermode");
	}
	
	
	@Override
	public DynamicObject writeValueIntoDynamicObject(DynamicObject sourceDynamicObject) {
		sourceDynamicObject = super.writeValueIntoDynamicObject(sourceDynamicObject);
		sourceDynamicObject.set("dimname", v1);
		sourceDynamicObject.set("dimnumber", v2);
		sourceDynamicObject.set("olddimnumber", v3);
		
		sourceDynamicObject.set("filtermode",filterMode );
		
		// A null or empty member list writes no child rows; otherwise addNew adds one row per
		// member, after any rows the collection already holds.
		if(members != null && members.size() > 0) {
			FSADataSyncTaskMemberModel fsaDataSyncTaskMemberModel;
			DynamicObjectCollection dynamicObjectCollection = sourceDynamicObject.getDynamicObjectCollection("subentryentity");
	    	 DynamicObject dynamicObject;
	    	 for(int i=0;i < members.size();i++) {
	    		 fsaDataSyncTaskMemberModel = members.get(i);
	    		 dynamicObject = dynamicObjectCollection.addNew();
	    		 fsaDataSyncTaskMemberModel.writeValueIntoDynamicObject(dynamicObject);
	    	 }
		}
		
		return sourceDynamicObject;
	}
	
	/**
	 * Names the same three fields that fetchBaseValueFromDynamicObject reads into v1, v2 and v3.
	 */
	public String[] getRequiredChildEntryNames() {
    	return new String[] { "dimname","dimnumber","olddimnumber"};
    }
}
