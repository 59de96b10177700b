/*
 * Holds three related ids, assetBook, policyBook and costAccount, which loadFromDynamicObject
 * reads by name from the source after the parent load. KDGLAccountBook creates a new instance on
 * each of its own loads and fills it from the same flat record it reads itself.
 */
package kd.data.fsa.model.rpt.config.gl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.data.disf.model.impl.BasePropModel;

public class KDGLRelevanceBusiness extends BasePropModel
{
	private static final long serialVersionUID = -2304773562669117236L;

	protected Long assetBook;
	protected Long policyBook;
	protected Long costAccount;

	@Override
	public String toString()
	{
		return "KDGLRelevanceBusiness [assetBook=" + assetBook + ", policyBook=" + policyBook + ", costAccount=" + costAccount + "]";
	}

	public Long getAssetBook()
	{
		return assetBook;
	}

	public void setAssetBook(Long assetBook)
	{
		this.assetBook = assetBook;
	}

	public Long getPolicyBook()
	{
		return policyBook;
	}

	public void setPolicyBook(Long policyBook)
	{
		this.policyBook = policyBook;
	}

	public Long getCostAccount()
	{
		return costAccount;
	}

	public void setCostAccount(Long costAccount)
	{
		this.costAccount = costAccount;
	}

	@Override
	public void loadFromDynamicObject(DynamicObject sourceDynamicObject)
	{
		super.loadFromDynamicObject(sourceDynamicObject);
		// All three ids come from top-level properties of the account-book record, not from a
		// nested entry, and are overwritten on every load.
		assetBook = sourceDynamicObject.getLong("assetBook");
		policyBook = sourceDynamicObject.getLong("policyBook");
		costAccount = sourceDynamicObject.getLong("costAccount");
	}
	

}
