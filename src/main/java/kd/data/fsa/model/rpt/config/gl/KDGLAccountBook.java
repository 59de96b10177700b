/*
 * Holds the settings of a general-ledger account book as Long ids plus three nested models.
 * loadFromDynamicObject reads accountingSys, org and booksType from the source. It then creates a
 * new KDGLAccountBookInfo, KDGLRelevanceBusiness and KDGLRelevanceBizOrg and loads each from the
 * same source object, so all four models read one flat record. toString prints every field and
 * shows the nested models through their own toString.
 */
package kd.data.fsa.model.rpt.config.gl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.data.disf.model.impl.BasePropModel;

public class KDGLAccountBook extends BasePropModel
{
	private static final long serialVersionUID = -5862750534296462993L;

	protected Long accountingSys;
	protected Long org;
	protected Long booksType;
	protected KDGLAccountBookInfo acctBook;
	protected KDGLRelevanceBusiness relevanceBusiness;
	protected KDGLRelevanceBizOrg relevanceBizOrg;
	

	public KDGLAccountBook()
	{
		super();
	}

	/**
	 * Sets only org and booksType; the other fields and the nested models stay null until
	 * loadFromDynamicObject or a setter fills them.
	 */
	public KDGLAccountBook(Long org, Long booksType) {
		super();
		this.org = org;
		this.booksType = booksType;
	}
	
	@Override
	public String toString()
	{
		return "KDGLAccountBook [accountingSys=" + accountingSys + ", org=" + org + ", booksType=" + booksType + ", acctBook=" + acctBook + ", relevanceBusiness=" + relevanceBusiness + ", relevanceBizOrg=" + relevanceBizOrg + "]";
	}

	@Override
	public void loadFromDynamicObject(DynamicObject sourceDynamicObject)
	{
		// The parent's fields load first, then this class's own fields.
		super.loadFromDynamicObject(sourceDynamicObject);
		accountingSys = sourceDynamicObject.getLong("accountingSys");
		org = sourceDynamicObject.getLong("org");
		booksType = sourceDynamicObject.getLong("booksType");
		// New nested objects are created on every load, so nested instances a caller got before
		// the load are not updated.
		acctBook = new KDGLAccountBookInfo();
		// Each nested model reads from the same sourceDynamicObject, not from a sub-object of it.
		acctBook.loadFromDynamicObject(sourceDynamicObject);
		relevanceBusiness = new KDGLRelevanceBusiness();
		relevanceBusiness.loadFromDynamicObject(sourceDynamicObject);
		relevanceBizOrg = new KDGLRelevanceBizOrg();
		relevanceBizOrg.loadFromDynamicObject(sourceDynamicObject);
	}
	



	public Long getAccountingSys()
	{
		return accountingSys;
	}

	public void setAccountingSys(Long accountingSys)
	{
		this.accountingSys = accountingSys;
	}

	public Long getOrg()
	{
		return org;
	}

	public void setOrg(Long org)
	{
		this.org = org;
	}

	public Long getBooksType()
	{
		return booksType;
	}

	public void setBookstype(Long booksType)
	{
		this.booksType = booksType;
	}

	public KDGLAccountBookInfo getAcctBook()
	{
		return acctBook;
	}

	public void setAcctBook(KDGLAccountBookInfo acctBook)
	{
		this.acctBook = acctBook;
	}

	public KDGLRelevanceBusiness getRelevanceBusiness()
	{
		return relevanceBusiness;
	}

	public void setRelevanceBusiness(KDGLRelevanceBusiness relevanceBusiness)
	{
		this.relevanceBusiness = relevanceBusiness;
	}

	public KDGLRelevanceBizOrg getRelevanceBizOrg()
	{
		return relevanceBizOrg;
	}

	public void setRelevanceBizOrg(KDGLRelevanceBizOrg relevanceBizOrg)
	{
		this.relevanceBizOrg = relevanceBizOrg;
	}
	
	

}
