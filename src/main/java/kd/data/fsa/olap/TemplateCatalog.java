package kd.data.fsa.olap;

/**
 * 报表模板分类: id, number and name of a template catalog.
 */
public class TemplateCatalog extends OlapServerBaseMetaInfo {

	private static final long serialVersionUID = 4180046473619316405L;
}
