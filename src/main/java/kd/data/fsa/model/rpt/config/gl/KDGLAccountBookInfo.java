/*
 * Carries the book-level settings of an account book as Long ids: account table, base currency,
 * exchange-rate table, period type, start and current period, default voucher type and year profit
 * account. loadFromDynamicObject runs the parent load, then reads each field by name from the
 * source. KDGLAccountBook calls this on the same record it loads from itself. toString lists all
 * eight values.
 */
package kd.data.fsa.model.rpt.config.gl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.data.disf.model.impl.BasePropModel;

public class KDGLAccountBookInfo extends BasePropModel
{
	private static final long serialVersionUID = 6064745608486778822L;

	/**
	 * Only the ids are kept, not the records they refer to.
	 */
	protected Long accountTable;
	protected Long baseCurrency;
	protected Long exRateTable;
	protected Long periodType;
	protected Long startPeriod;
	protected Long curPeriod;
	protected Long defaultVoucherType;
	protected Long yearProfitAcct;

	
	@Override
	public String toString()
	{
		return "KDGLAccountBookInfo [accountTable=" + accountTable + ", baseCurrency=" + baseCurrency + ", exRateTable=" + exRateTable + ", periodType=" + periodType + ", startPeriod=" + startPeriod
				+ ", curPeriod=" + curPeriod + ", defaultVoucherType=" + defaultVoucherType + ", yearProfitAcct=" + yearProfitAcct + "]";
	}
	
	
	@Override
	public void loadFromDynamicObject(DynamicObject sourceDynamicObject)
	{
		// The parent's fields load before this class's eight ids.
		super.loadFromDynamicObject(sourceDynamicObject);
		
		// Each value is stored exactly as getLong returns it; nothing here checks or converts it.
		accountTable = sourceDynamicObject.getLong("accountTable");
		baseCurrency = sourceDynamicObject.getLong("baseCurrency");
		// This property name is read as "exratetable", all lower case, unlike the mixed-case names
		// around it.
		exRateTable = sourceDynamicObject.getLong("exratetable");
		periodType = sourceDynamicObject.getLong("periodType");
		startPeriod = sourceDynamicObject.getLong("startPeriod");
		// The start and current period are read as two separate ids from the same record.
		curPeriod = sourceDynamicObject.getLong("curPeriod");
		defaultVoucherType = sourceDynamicObject.getLong("defaultVoucherType");
		yearProfitAcct = sourceDynamicObject.getLong("yearProfitAcct");
	}
	



	public Long getAccountTable()
	{
		return accountTable;
	}

	public void setAccountTable(Long accountTable)
	{
		this.accountTable = accountTable;
	}

	public Long getBaseCurrency()
	{
		return baseCurrency;
	}

	public void setBaseCurrency(Long baseCurrency)
	{
		this.baseCurrency = baseCurrency;
	}

	public Long getExRateTable()
	{
		return exRateTable;
	}

	public void setExRateTable(Long exRateTable)
	{
		this.exRateTable = exRateTable;
	}

	public Long getPeriodType()
	{
		return periodType;
	}

	public void setPeriodType(Long periodType)
	{
		this.periodType = periodType;
	}

	public Long getStartPeriod()
	{
		return startPeriod;
	}

	public void setStartPeriod(Long startPeriod)
	{
		this.startPeriod = startPeriod;
	}

	public Long getCurPeriod()
	{
		return curPeriod;
	}

	public void setCurPeriod(Long curPeriod)
	{
		this.curPeriod = curPeriod;
	}

	public Long getDefaultVoucherType()
	{
		return defaultVoucherType;
	}

	public void setDefaultVoucherType(Long defaultVoucherType)
	{
		this.defaultVoucherType = defaultVoucherType;
	}

	public Long getYearProfitAcct()
	{
		return yearProfitAcct;
	}

	public void setYearProfitAcct(Long yearProfitAcct)
	{
		this.yearProfitAcct = yearProfitAcct;
	}
	
}
