/*
 * A BasePropModel subtype adding no members; it holds only base properties.
 */
package kd.data.fsa.model.v2.config;

import kd.data.disf.model.impl.BasePropModel;

public class FSADataParamTemplateModel extends BasePropModel {
}
