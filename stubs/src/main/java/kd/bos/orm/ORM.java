/*
 * Maps entity types onto SQL tables: each type and entry type gets a table, and entry tables add
 * fparentid. save merges rows by fid, assigning ids to null, empty or zero keys, then deletes and
 * rewrites the saved owners' entry rows. Reads load all rows of a type with its entries into
 * memory, then filter, sort and page in Java, resolving dotted paths through basedata references
 * and entry rows. query gives one flat row per entry row once an entry field is selected; delete
 * loads the matches, then removes entries before owners in chunks of 500.
 */
package kd.bos.orm;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform's object store: reads and writes dynamic objects in the tables of
 * their entity types (see EntityMetadataCache for the naming). An entry table holds the owner's id
 * in "fparentid". Filters and orderings are evaluated on the loaded objects.
 */
public class ORM {

    private static final DBRoute ROUTE = new DBRoute("fsa");

    private ORM() {
    }

    // ------------------------------------------------------------------ tables

    public static void createTables(MainEntityType type) {
        createTable(type, null);
    }

    private static void createTable(DynamicObjectType type, String parentKeyType) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(type.getAlias())
                .append(" (fid ").append(sqlType(type.getPrimaryKey().getPropertyType())).append(" PRIMARY KEY");
        if (parentKeyType != null) {
            sql.append(", fparentid ").append(parentKeyType);
        }
        for (IDataEntityProperty prop : type.getProperties()) {
            if (prop instanceof DynamicProperty && !"id".equals(prop.getName())) {
                sql.append(", ").append(prop.getAlias()).append(' ').append(sqlType(prop.getPropertyType()));
            } else if (prop instanceof BasedataProp) {
                sql.append(", ").append(prop.getAlias()).append(' ').append(refKeyType((BasedataProp) prop));
            }
        }
        DB.execute(ROUTE, sql.append(')').toString());
        for (IDataEntityProperty prop : type.getProperties()) {
            if (prop instanceof DynamicCollectionProperty) {
                createTable(((DynamicCollectionProperty) prop).getItemType(), sqlType(type.getPrimaryKey().getPropertyType()));
            }
        }
    }

    public static void dropTables(DynamicObjectType type) {
        for (IDataEntityProperty prop : type.getProperties()) {
            if (prop instanceof DynamicCollectionProperty) {
                dropTables(((DynamicCollectionProperty) prop).getItemType());
            }
        }
        DB.execute(ROUTE, "DROP TABLE IF EXISTS " + type.getAlias());
    }

    private static String refKeyType(BasedataProp prop) {
        return EntityMetadataCache.contains(prop.getBaseEntityId())
                && EntityMetadataCache.getDataEntityType(prop.getBaseEntityId()).getPrimaryKey().getPropertyType() == String.class
                ? "VARCHAR" : "BIGINT";
    }

    private static String sqlType(Class<?> cls) {
        if (cls == Long.class) {
            return "BIGINT";
        } else if (cls == Integer.class) {
            return "INT";
        } else if (cls == BigDecimal.class) {
            return "DECFLOAT";
        } else if (cls == Date.class) {
            return "TIMESTAMP";
        } else if (cls == Boolean.class) {
            return "BOOLEAN";
        }
        return "VARCHAR";
    }

    // ------------------------------------------------------------------ write

    /** Inserts or replaces the objects with their entry rows; a missing id is assigned. */
    public static DynamicObject[] save(DynamicObject[] objects) {
        Map<DynamicObjectType, List<DynamicObject>> byType = new LinkedHashMap<>();
        for (DynamicObject obj : objects) {
            byType.computeIfAbsent(obj.getDynamicObjectType(), t -> new ArrayList<>()).add(obj);
        }
        for (Map.Entry<DynamicObjectType, List<DynamicObject>> en : byType.entrySet()) {
            writeRows(en.getKey(), en.getValue(), false);
        }
        return objects;
    }

    private static void writeRows(DynamicObjectType type, List<DynamicObject> rows, boolean entry) {
        if (rows.isEmpty()) {
            return;
        }
        List<String> columns = new ArrayList<>();
        List<IDataEntityProperty> props = new ArrayList<>();
        for (IDataEntityProperty prop : type.getProperties()) {
            if (prop instanceof DynamicProperty || prop instanceof BasedataProp) {
                columns.add(prop.getAlias());
                props.add(prop);
            }
        }
        if (entry) {
            columns.add("fparentid");
        }
        List<Object[]> params = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            Object pk = row.getPkValue();
            if (pk == null || "".equals(pk) || pk instanceof Number && ((Number) pk).longValue() == 0L) {
                type.getPrimaryKey().setValueFast(row, type.getPrimaryKey().getPropertyType() == String.class
                        ? String.valueOf(ID.genLongId()) : ID.genLongId());
            }
            Object[] values = new Object[columns.size()];
            for (int i = 0; i < props.size(); i++) {
                IDataEntityProperty prop = props.get(i);
                Object value = prop instanceof BasedataProp ? ((BasedataProp) prop).getRefId(row) : prop.getValueFast(row);
                values[i] = value instanceof Date ? new Timestamp(((Date) value).getTime()) : value;
            }
            if (entry) {
                values[props.size()] = row.getParent().getPkValue();
            }
            params.add(values);
        }
        StringBuilder sql = new StringBuilder("MERGE INTO ").append(type.getAlias()).append(" (")
                .append(String.join(", ", columns)).append(") KEY (fid) VALUES (");
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i > 0 ? ", ?" : "?");
        }
        DB.executeBatch(ROUTE, sql.append(')').toString(), params);
        for (IDataEntityProperty prop : type.getProperties()) {
            if (prop instanceof DynamicCollectionProperty) {
                DynamicObjectType itemType = ((DynamicCollectionProperty) prop).getItemType();
                List<Object> parentIds = new ArrayList<>(rows.size());
                List<DynamicObject> children = new ArrayList<>();
                for (DynamicObject row : rows) {
                    parentIds.add(row.getPkValue());
                    children.addAll((DynamicObjectCollection) prop.getValueFast(row));
                }
                deleteByParents(itemType, parentIds);
                writeRows(itemType, children, true);
            }
        }
    }

    /** Deletes the objects the filters match, with their entry rows; gives how many. */
    public static int delete(MainEntityType type, QFilter[] filters) {
        List<DynamicObject> rows = load(type, filters, null, 0, -1);
        List<Object> ids = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            ids.add(row.getPkValue());
        }
        deleteByIds(type, ids);
        return ids.size();
    }

    private static void deleteByIds(DynamicObjectType type, List<Object> ids) {
        for (IDataEntityProperty prop : type.getProperties()) {
            if (prop instanceof DynamicCollectionProperty) {
                deleteByParents(((DynamicCollectionProperty) prop).getItemType(), ids);
            }
        }
        deleteWhereIn(type.getAlias(), "fid", ids);
    }

    private static void deleteByParents(DynamicObjectType itemType, List<Object> parentIds) {
        if (parentIds.isEmpty()) {
            return;
        }
        for (IDataEntityProperty prop : itemType.getProperties()) {
            if (prop instanceof DynamicCollectionProperty) {
                List<Object> childIds = selectIds(itemType.getAlias(), parentIds);
                deleteByParents(((DynamicCollectionProperty) prop).getItemType(), childIds);
            }
        }
        deleteWhereIn(itemType.getAlias(), "fparentid", parentIds);
    }

    private static List<Object> selectIds(String table, List<Object> parentIds) {
        List<Object> ids = new ArrayList<>();
        for (List<Object> chunk : chunks(parentIds)) {
            ids.addAll(DB.query(ROUTE, "SELECT fid FROM " + table + " WHERE fparentid IN (" + marks(chunk.size()) + ")",
                    chunk.toArray(), rs -> {
                        List<Object> list = new ArrayList<>();
                        while (rs.next()) {
                            list.add(rs.getObject(1));
                        }
                        return list;
                    }));
        }
        return ids;
    }

    private static void deleteWhereIn(String table, String column, List<Object> values) {
        for (List<Object> chunk : chunks(values)) {
            DB.update(ROUTE, "DELETE FROM " + table + " WHERE " + column + " IN (" + marks(chunk.size()) + ")", chunk.toArray());
        }
    }

    private static List<List<Object>> chunks(List<Object> values) {
        List<List<Object>> chunks = new ArrayList<>();
        for (int i = 0; i < values.size(); i += 500) {
            chunks.add(values.subList(i, Math.min(values.size(), i + 500)));
        }
        return chunks;
    }

    private static String marks(int n) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < n; i++) {
            buf.append(i > 0 ? ",?" : "?");
        }
        return buf.toString();
    }

    // ------------------------------------------------------------------ read

    /**
     * Loads the objects the filters match, sorted by orderBy ("field [asc|desc], ..."), skipping
     * start and giving at most limit (all when negative).
     */
    public static List<DynamicObject> load(MainEntityType type, QFilter[] filters, String orderBy, int start, int limit) {
        List<Row> rows = new ArrayList<>();
        for (DynamicObject obj : selectAll(type)) {
            rows.add(new Row(obj, Collections.emptyMap()));
        }
        List<DynamicObject> result = new ArrayList<>();
        for (Row row : select(rows, filters, orderBy, start, limit)) {
            result.add(row.obj);
        }
        return result;
    }

    /** Loads the object with this id, or null. */
    public static DynamicObject loadReference(String entityName, Object id) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        List<DynamicObject> rows = load(type, new QFilter[] {new QFilter("id", "=", id)}, null, 0, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Flat rows holding the selected fields, keyed by the names as selected ("a.b" stays "a.b", a
     * basedata field gives its id); an empty selection gives every field. With entry fields
     * selected, there is one row per entry row.
     */
    public static DynamicObjectCollection query(MainEntityType type, String selectFields, QFilter[] filters, String orderBy, int limit) {
        List<String> fields = new ArrayList<>();
        for (String field : selectFields == null ? new String[0] : selectFields.split(",")) {
            if (!field.trim().isEmpty()) {
                fields.add(field.trim());
            }
        }
        if (fields.isEmpty()) {
            for (IDataEntityProperty prop : type.getProperties()) {
                if (prop instanceof DynamicProperty || prop instanceof BasedataProp) {
                    fields.add(prop.getName());
                }
            }
        }
        String entryName = null;
        for (String field : fields) {
            int dot = field.indexOf('.');
            if (dot > 0 && type.getProperty(field.substring(0, dot)) instanceof DynamicCollectionProperty) {
                entryName = field.substring(0, dot).toLowerCase(Locale.ENGLISH);
            }
        }
        List<Row> rows = new ArrayList<>();
        for (DynamicObject obj : selectAll(type)) {
            DynamicObjectCollection entryRows = entryName == null ? null : obj.getDynamicObjectCollection(entryName);
            if (entryRows == null) {
                rows.add(new Row(obj, Collections.emptyMap()));
            } else if (entryRows.isEmpty()) {
                rows.add(new Row(obj, Collections.singletonMap(entryName, null)));
            }
            for (int i = 0; entryRows != null && i < entryRows.size(); i++) {
                rows.add(new Row(obj, Collections.singletonMap(entryName, entryRows.get(i))));
            }
        }
        DynamicObjectType rowType = new DynamicObjectType(type.getName(), type.getAlias());
        for (String field : fields) {
            rowType.registerProperty(new DynamicProperty(field, field, Object.class));
        }
        DynamicObjectCollection result = new DynamicObjectCollection(rowType, null);
        for (Row row : select(rows, filters, orderBy, 0, limit)) {
            DynamicObject flat = new DynamicObject(rowType);
            for (String field : fields) {
                flat.set(field, row.value(field));
            }
            result.add(flat);
        }
        return result;
    }

    /** An object, with the entry rows its query row stands for. */
    private static class Row {
        final DynamicObject obj;
        final Map<String, DynamicObject> pinned;

        Row(DynamicObject obj, Map<String, DynamicObject> pinned) {
            this.obj = obj;
            this.pinned = pinned;
        }

        List<Object> values(String path) {
            return ORM.values(obj, path, pinned);
        }

        Object value(String path) {
            return values(path).get(0);
        }
    }

    private static List<Row> select(List<Row> rows, QFilter[] filters, String orderBy, int start, int limit) {
        List<Row> result = new ArrayList<>(rows.size());
        for (Row row : rows) {
            boolean match = true;
            for (int i = 0; filters != null && match && i < filters.length; i++) {
                match = filters[i] == null || filters[i].test(row::values);
            }
            if (match) {
                result.add(row);
            }
        }
        Comparator<Row> comparator = null;
        for (String part : orderBy == null ? new String[0] : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (!words[0].isEmpty()) {
                Comparator<Row> next = (a, b) -> QFilter.compare(a.value(words[0]), b.value(words[0]));
                next = words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? next.reversed() : next;
                comparator = comparator == null ? next : comparator.thenComparing(next);
            }
        }
        if (comparator != null) {
            result.sort(comparator);
        }
        int from = Math.min(Math.max(start, 0), result.size());
        int to = limit < 0 ? result.size() : Math.min(result.size(), from + limit);
        return new ArrayList<>(result.subList(from, to));
    }

    /**
     * The values a property path has on an object: one value, or one per entry row for an entry
     * field (only the pinned row of a pinned entry).
     */
    static List<Object> values(DynamicObject obj, String path, Map<String, DynamicObject> pinned) {
        DynamicObjectType type = obj.getDynamicObjectType();
        IDataEntityProperty prop = type.getProperty(path);
        if (prop instanceof BasedataProp) {
            return Collections.singletonList(((BasedataProp) prop).getRefId(obj));
        } else if (prop != null) {
            return Collections.singletonList(prop.getValueFast(obj));
        }
        int dot = path.indexOf('.');
        IDataEntityProperty head = dot > 0 ? type.getProperty(path.substring(0, dot)) : null;
        String rest = dot > 0 ? path.substring(dot + 1) : null;
        if (head instanceof BasedataProp) {
            if ("id".equalsIgnoreCase(rest)) {
                return Collections.singletonList(((BasedataProp) head).getRefId(obj));
            }
            DynamicObject ref = (DynamicObject) head.getValueFast(obj);
            return ref == null ? Collections.singletonList(null) : values(ref, rest, Collections.emptyMap());
        } else if (head instanceof DynamicCollectionProperty) {
            String entryName = head.getName().toLowerCase(Locale.ENGLISH);
            Collection<DynamicObject> entryRows = pinned.containsKey(entryName)
                    ? (pinned.get(entryName) == null ? Collections.emptyList() : Collections.singletonList(pinned.get(entryName)))
                    : (DynamicObjectCollection) head.getValueFast(obj);
            List<Object> result = new ArrayList<>();
            for (DynamicObject entryRow : entryRows) {
                result.addAll(values(entryRow, rest, pinned));
            }
            return result.isEmpty() ? Collections.singletonList(null) : result;
        }
        throw new IllegalArgumentException("Entity " + type.getName() + " has no property " + path);
    }

    /** Every object of the type, with its entry rows. */
    private static List<DynamicObject> selectAll(MainEntityType type) {
        List<DynamicObject> rows = readTable(type, Collections.emptyMap());
        Map<Object, DynamicObject> byId = new LinkedHashMap<>(rows.size() * 2);
        for (DynamicObject row : rows) {
            byId.put(row.getPkValue(), row);
        }
        readEntries(type, byId);
        return rows;
    }

    private static void readEntries(DynamicObjectType type, Map<Object, DynamicObject> owners) {
        for (IDataEntityProperty prop : type.getProperties()) {
            if (prop instanceof DynamicCollectionProperty) {
                DynamicObjectType itemType = ((DynamicCollectionProperty) prop).getItemType();
                List<DynamicObject> rows = readTable(itemType, owners);
                Map<Object, DynamicObject> byId = new LinkedHashMap<>(rows.size() * 2);
                for (DynamicObject row : rows) {
                    ((DynamicObjectCollection) prop.getValueFast(row.getParent())).add(row);
                    byId.put(row.getPkValue(), row);
                }
                readEntries(itemType, byId);
            }
        }
    }

    private static List<DynamicObject> readTable(DynamicObjectType type, Map<Object, DynamicObject> owners) {
        boolean entry = type.getParent() != null;
        if (entry && owners.isEmpty()) {
            return Collections.emptyList();
        }
        String sql = "SELECT * FROM " + type.getAlias() + (entry ? " ORDER BY fparentid, fseq" : " ORDER BY fid");
        return DB.query(ROUTE, sql, null, rs -> {
            ResultSetMetaData meta = rs.getMetaData();
            Map<String, Integer> columns = new HashMap<>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                columns.put(meta.getColumnLabel(i).toLowerCase(Locale.ENGLISH), i);
            }
            List<DynamicObject> rows = new ArrayList<>();
            while (rs.next()) {
                DynamicObject parent = null;
                if (entry && (parent = owners.get(rs.getObject(columns.get("fparentid")))) == null) {
                    continue;
                }
                rows.add(readRow(type, parent, rs, columns));
            }
            return rows;
        });
    }

    private static DynamicObject readRow(DynamicObjectType type, DynamicObject parent, ResultSet rs, Map<String, Integer> columns)
            throws java.sql.SQLException {
        DynamicObject row = new DynamicObject(type, parent);
        for (IDataEntityProperty prop : type.getProperties()) {
            Integer col = columns.get(prop.getAlias().toLowerCase(Locale.ENGLISH));
            if (col == null || !(prop instanceof DynamicProperty || prop instanceof BasedataProp)) {
                continue;
            }
            Object value = rs.getObject(col);
            if (prop instanceof DynamicProperty && value == null) {
                value = ((DynamicProperty) prop).getDefaultValue();
            }
            prop.setValueFast(row, value);
        }
        return row;
    }
}
