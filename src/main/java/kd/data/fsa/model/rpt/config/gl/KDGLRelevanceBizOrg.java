/*
 * Holds two related organisation ids, aporg and casorg, which are read by name from the source
 * record after the parent load. KDGLAccountBook creates one of these on each of its own loads and
 * fills it from its own record.
 */
package kd.data.fsa.model.rpt.config.gl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.data.disf.model.impl.BasePropModel;

public class KDGLRelevanceBizOrg extends BasePropModel
{
	private static final long serialVersionUID = -2304773562669117236L;

	protected Long aporg;
	protected Long casorg;

	@Override
	public String toString()
	{
		return "KDGLRelevanceBizOrg [aporg=" + aporg + ", casorg=" + casorg + "]";
	}

	public Long getAporg()
	{
		return aporg;
	}

	public void setAporg(Long aporg)
	{
		this.aporg = aporg;
	}

	public Long getCasorg()
	{
		return casorg;
	}

	public void setCasorg(Long casorg)
	{
		this.casorg = casorg;
	}

	@Override
	public void loadFromDynamicObject(DynamicObject sourceDynamicObject)
	{
		super.loadFromDynamicObject(sourceDynamicObject);
		// Both ids are overwritten on every load.
		aporg = sourceDynamicObject.getLong("aporg");
		casorg = sourceDynamicObject.getLong("casorg");
	}

}
