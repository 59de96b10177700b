package kd.bos.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;

/**
 * Stand-in for the host platform's entity metadata. The entities are read from the schema
 * resources named "entity-schema.json" on the class path, each a JSON object of entity name to
 * fields (the host's and other applications' entities are in "host-entity-schema.json"): a field
 * is "text", "long", "int", "decimal", "date", "bool", the name of the entity a
 * basedata field refers to, or an object holding the fields of an entry. Every entity and entry has
 * the key "id" (a long unless the schema says otherwise); every entry row has "seq". The table is
 * "t_" + the entity name ("_" + the entry name for an entry) and each column is "f" + the field
 * name ("f" + name + "id" for basedata). Loading the schema creates the tables.
 */
public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static volatile boolean loaded;
    private static volatile Thread loader;

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityName) {
        loadSchemas();
        MainEntityType type = entityName == null ? null : TYPES.get(entityName.toLowerCase(Locale.ENGLISH));
        if (type == null) {
            throw new KDBizException("Entity metadata not found: " + entityName);
        }
        return type;
    }

    public static boolean contains(String entityName) {
        loadSchemas();
        return TYPES.containsKey(entityName.toLowerCase(Locale.ENGLISH));
    }

    /** Registers an entity made at run time and creates its tables. */
    public static void register(MainEntityType type) {
        loadSchemas();
        ORM.createTables(type);
        TYPES.put(type.getName().toLowerCase(Locale.ENGLISH), type);
    }

    /** Drops an entity made at run time with its tables. */
    public static void remove(String entityName) {
        MainEntityType type = TYPES.remove(entityName.toLowerCase(Locale.ENGLISH));
        if (type != null) {
            ORM.dropTables(type);
        }
    }

    /** Builds an entity type from its fields in the schema form. */
    public static MainEntityType buildEntityType(String entityName, Map<String, Object> fields) {
        String app = entityName.contains("_") ? entityName.substring(0, entityName.indexOf('_')) : entityName;
        MainEntityType type = new MainEntityType(entityName, "t_" + entityName, app, app, entityName);
        fillProperties(type, fields, false);
        return type;
    }

    @SuppressWarnings("unchecked")
    private static void fillProperties(DynamicObjectType type, Map<String, Object> fields, boolean entry) {
        Object idType = fields.get("id");
        type.registerProperty(new DynamicProperty("id", "fid", "text".equals(idType) ? String.class : Long.class));
        if (entry) {
            type.registerProperty(new DynamicProperty("seq", "fseq", Integer.class));
        }
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            String name = field.getKey().toLowerCase(Locale.ENGLISH);
            if ("id".equals(name) || entry && "seq".equals(name)) {
                continue;
            }
            if (field.getValue() instanceof Map) {
                DynamicObjectType itemType = new DynamicObjectType(name, type.getAlias() + "_" + name);
                fillProperties(itemType, (Map<String, Object>) field.getValue(), true);
                type.registerProperty(new DynamicCollectionProperty(name, itemType));
                continue;
            }
            String kind = String.valueOf(field.getValue());
            Class<?> cls = simpleType(kind);
            if (cls != null) {
                type.registerProperty(new DynamicProperty(name, "f" + name, cls));
            } else {
                BasedataProp prop = new BasedataProp(name, "f" + name + "id", kind);
                type.registerProperty(prop);
                type.registerProperty(prop.getRefIdProp());
            }
        }
    }

    private static Class<?> simpleType(String kind) {
        switch (kind) {
            case "text":
                return String.class;
            case "long":
                return Long.class;
            case "int":
                return Integer.class;
            case "decimal":
                return BigDecimal.class;
            case "date":
                return Date.class;
            case "bool":
                return Boolean.class;
            default:
                return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static void loadSchemas() {
        if (loaded || loader == Thread.currentThread()) {
            return;
        }
        synchronized (TYPES) {
            if (loaded) {
                return;
            }
            loader = Thread.currentThread();
            try {
                for (String resource : new String[] {"host-entity-schema.json", "entity-schema.json"}) {
                    Enumeration<URL> urls = EntityMetadataCache.class.getClassLoader().getResources(resource);
                    while (urls.hasMoreElements()) {
                        try (InputStream in = urls.nextElement().openStream()) {
                            JSONObject schema = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8), Feature.OrderedField);
                            for (Map.Entry<String, Object> entity : schema.entrySet()) {
                                TYPES.put(entity.getKey(), buildEntityType(entity.getKey(), (Map<String, Object>) entity.getValue()));
                            }
                        }
                    }
                }
                for (MainEntityType type : TYPES.values()) {
                    ORM.createTables(type);
                }
            } catch (IOException e) {
                throw new KDBizException("Entity schema cannot be read: " + e.getMessage());
            } finally {
                loader = null;
            }
            loaded = true;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
