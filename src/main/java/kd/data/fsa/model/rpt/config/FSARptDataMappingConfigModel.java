package kd.data.fsa.model.rpt.config;

import kd.data.disf.model.impl.BasePropModel;

/**
 * 报表数据来源映射配置模型
 */
public class FSARptDataMappingConfigModel extends BasePropModel {
	
}
