package kd.data.disf.qing;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.qing.Field;
import kd.bos.orm.query.QFilter;
import kd.data.disf.algo.IColumnValueConverter;

/**
 * Replacement of the data framework's cached parameter of a Qing data provider: which fact entity
 * it reads, its fields by field type, filters and dimension settings. It is kept in the cache in
 * Java serialized form.
 */
public class IDataQingDataProviderCacheParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Field types; the used fields are kept per type code. */
    public enum FieldTypeEnum {
        RowKeyDim(0), HierarchyType(1), Measure(2), MeasureType(3);

        private final int code;

        FieldTypeEnum(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private Long schemeId;
    private Long syncParamId;
    private String factEntityName;
    private String factEntityDisplayName;
    private boolean needColumnToRowTransformation;
    private boolean needDimHierarchy;
    private boolean mergedate;
    private boolean necessaryIndispensable;
    private boolean superLongData;
    /** Fields by type code, keyed by lower-case name in the order added; a type without fields has no map. */
    private final Map<Integer, Map<String, Field>> usedFields = new HashMap<>(4);
    private Map<String, String> rigidConditionDimMemMap = new HashMap<>(4);
    /** Dimension number by source field number. */
    private final Map<String, String> originalDimNumberMap = new HashMap<>(16);
    private final Set<String> displayNumberDimSet = new HashSet<>(4);
    /** Filter by filter index, the filters given for one index joined by AND or OR. */
    private final Map<Integer, QFilter> qFilters = new HashMap<>(4);
    private IColumnValueConverter<String, Object[][]> dimGroupConverter;

    /** Valid when it names its fact entity and has fields. */
    public boolean validateCacheParam() {
        return factEntityName != null && !factEntityName.isEmpty() && !usedFields.isEmpty();
    }

    /**
     * Adds the fields of the entity type that the provider shows: each output dimension (a key of
     * dimNumberOutputMap) that is a property of the type and not excluded, typed by dimFieldTypeMap
     * or else a row key, in output order; then each measure column that is a property; with column
     * to row transformation, the given measure type columns, which the transformation adds.
     */
    public void addFieldsFromEntityType(boolean columnToRow, MainEntityType entityType, Set<String> excludeFields,
            List<String> measureTypeColumns, Map<String, FieldTypeEnum> dimFieldTypeMap,
            Map<String, String> dimNumberOutputMap, List<String> measureColumns) {
        for (String dimNumber : dimNumberOutputMap.keySet()) {
            if (!excludeFields.contains(dimNumber)) {
                FieldTypeEnum type = dimFieldTypeMap.get(dimNumber);
                addPropertyField(entityType, dimNumber, type == null ? FieldTypeEnum.RowKeyDim : type);
            }
        }
        for (String measure : measureColumns) {
            addPropertyField(entityType, measure, FieldTypeEnum.Measure);
        }
        if (columnToRow) {
            for (String column : measureTypeColumns) {
                addField(column.toLowerCase(Locale.ENGLISH), FieldTypeEnum.MeasureType);
            }
        }
    }

    private void addPropertyField(MainEntityType entityType, String name, FieldTypeEnum type) {
        if (entityType.getProperty(name) != null) {
            addField(entityType.getProperty(name).getName().toLowerCase(Locale.ENGLISH), type);
        }
    }

    private void addField(String key, FieldTypeEnum type) {
        usedFields.computeIfAbsent(type.getCode(), t -> new LinkedHashMap<>()).put(key, new Field(key));
    }

    /** The fields by type code; the map of a type without fields is null. */
    public Map<Integer, Map<String, Field>> getUsedFileds() {
        return usedFields;
    }

    /** Adds the filter to those of the index, joined by AND or, when andMode is false, by OR. */
    public void setQFilterBuilder(int index, boolean andMode, QFilter filter) {
        QFilter current = qFilters.get(index);
        if (current == null) {
            qFilters.put(index, filter);
        } else if (andMode) {
            current.and(filter);
        } else {
            current.or(filter);
        }
    }

    public Map<String, String> getRigidConditionDimMemMap() {
        return rigidConditionDimMemMap;
    }

    public void setRigidConditionDimMemMap(Map<String, String> rigidConditionDimMemMap) {
        this.rigidConditionDimMemMap = rigidConditionDimMemMap;
    }

    public void addOriginalDimNumberMap(String srcNumber, String dimNumber) {
        originalDimNumberMap.put(srcNumber, dimNumber);
    }

    public void addDisplayNumberDimSet(String srcNumber) {
        displayNumberDimSet.add(srcNumber);
    }

    public void setDimGroupConverter(IColumnValueConverter<String, Object[][]> dimGroupConverter) {
        this.dimGroupConverter = dimGroupConverter;
    }

    public void setSchemeId(Long schemeId) {
        this.schemeId = schemeId;
    }

    public void setSyncParamId(Long syncParamId) {
        this.syncParamId = syncParamId;
    }

    public void setFactEntityName(String factEntityName) {
        this.factEntityName = factEntityName;
    }

    public void setFactEntityDisplayName(String factEntityDisplayName) {
        this.factEntityDisplayName = factEntityDisplayName;
    }

    public void setNeedColumnToRowTransformation(boolean needColumnToRowTransformation) {
        this.needColumnToRowTransformation = needColumnToRowTransformation;
    }

    public void setNeedDimHierarchy(boolean needDimHierarchy) {
        this.needDimHierarchy = needDimHierarchy;
    }

    public void setMergedate(boolean mergedate) {
        this.mergedate = mergedate;
    }

    public void setNecessaryIndispensable(boolean necessaryIndispensable) {
        this.necessaryIndispensable = necessaryIndispensable;
    }

    public void setSuperLongData(boolean superLongData) {
        this.superLongData = superLongData;
    }
}
