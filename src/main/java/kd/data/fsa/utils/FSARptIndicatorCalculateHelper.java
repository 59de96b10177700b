package kd.data.fsa.utils;

/**
 * 报表指标值计算类
 */
public class FSARptIndicatorCalculateHelper {
}
