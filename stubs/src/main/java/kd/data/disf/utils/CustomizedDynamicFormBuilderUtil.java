package kd.data.disf.utils;

import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;

/**
 * Replacement of the data framework's builder of entities made at run time: it registers the
 * entity's metadata with the host and creates its table and indexes, or drops them.
 */
public class CustomizedDynamicFormBuilderUtil {

    private CustomizedDynamicFormBuilderUtil() {
    }

    /** A new description; the model type (a bill form here) adds no fields in the stand-in. */
    public static CustomizedFormBuilderInfo createCustomizedFormBuilderInfo(String number, String name, String appId,
            String modelType) {
        return new CustomizedFormBuilderInfo(number, name, appId);
    }

    /**
     * Registers the entity and creates its table with the indexes. It fails, leaving everything as
     * it was, when an entity of that number exists already.
     */
    public static OperationResult saveEntityMetaDataAndCreateTable(CustomizedFormBuilderInfo info) {
        OperationResult result = new OperationResult();
        if (EntityMetadataCache.contains(info.getNumber())) {
            result.setMessage("Entity exists already: " + info.getNumber());
            return result;
        }
        MainEntityType built = EntityMetadataCache.buildEntityType(info.getNumber(), info.getFields());
        MainEntityType type = new MainEntityType(built.getName(), built.getAlias(), info.getAppId(), built.getDBRouteKey(),
                info.getName());
        for (IDataEntityProperty prop : built.getProperties()) {
            Object defaultValue = info.getDefaultValues().get(prop.getName().toLowerCase(Locale.ENGLISH));
            type.registerProperty(defaultValue == null ? prop : withDefault((DynamicProperty) prop, defaultValue));
        }
        EntityMetadataCache.register(type);
        for (Map.Entry<String, String> index : info.getTableIndexMap().entrySet()) {
            DB.execute(new DBRoute(type.getDBRouteKey()),
                    "CREATE INDEX IF NOT EXISTS " + index.getKey() + " ON " + type.getAlias() + " (" + index.getValue() + ")");
        }
        result.setSuccess(true);
        result.getSuccessPkIds().add(type.getName());
        return result;
    }

    private static DynamicProperty withDefault(DynamicProperty prop, Object defaultValue) {
        final Object value = prop.convert(defaultValue);
        return new DynamicProperty(prop.getName(), prop.getAlias(), prop.getPropertyType()) {
            @Override
            public Object getDefaultValue() {
                return value;
            }
        };
    }

    /** Whether the save succeeded; a failure raises an error when throwOnFailure is set. */
    public static boolean checkDesignerDataSaveResult(OperationResult result, boolean throwOnFailure) {
        if (!result.isSuccess() && throwOnFailure) {
            throw new KDBizException(result.getMessage());
        }
        return result.isSuccess();
    }

    /**
     * Drops the entity with its table. A missing entity is passed over, or raises an error when
     * checkExists is set.
     */
    public static void deleteForm(String number, boolean checkExists) {
        if (checkExists && !EntityMetadataCache.contains(number)) {
            throw new KDBizException("Entity not found: " + number);
        }
        EntityMetadataCache.remove(number);
    }
}
