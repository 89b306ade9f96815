/*
 * Reflective mapping for an entity class carrying Table: its table schema and name, its id,
 * logical-delete and version fields, and lookups between field names, column names and Field
 * objects. load builds one instance per class using the service's naming and field-classification
 * hooks, and caches it in a shared synchronized map with a lookup repeated inside Locker.apply.
 * The public accessors read and write entity fields through these maps. MetaObject and OrderByInfo
 * read the package-private maps directly.
 */
package shz.core.orm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import shz.core.AccessibleHelp;
import shz.core.FieldSetter;
import shz.core.NullHelp;
import shz.core.ToMap;
import shz.core.id.IdProducer;
import shz.core.lock.Locker;
import shz.core.orm.annotation.Column;
import shz.core.orm.annotation.Table;
import shz.core.orm.enums.ValueStrategy;

public final class ClassInfo {

    public final Class<?> cls;

    public final Tnp tnp;

    public final Field idField;
    public final String idName;
    public final boolean auto;
    public final IdProducer<Long, ?> idProducer;

    public final Field logicField;
    public final String logicName;
    public final Object logicVal;
    public final Object logicDelVal;

    public final Field versionField;
    public final String versionName;

    /**
     * fieldNames and columns are filled in the same loop, so index i of each refers to the same
     * field, in the order AccessibleHelp.fields returned them.
     */
    final List<String> fieldNames;
    final Map<String, Field> fieldNameFieldMap;

    final List<String> columns;
    final Map<String, Field> columnFieldMap;

    final Map<String, String> fieldNameColumnMap;
    /**
     * Only fields carrying Column get an entry; MetaObject treats a missing strategy the same as
     * NOT_NULL.
     */
    final Map<String, ValueStrategy> fieldNameValueStrategyMap;

    ClassInfo(
            final Class<?> cls, Tnp tnp,
            final Field idField, final String idName, final boolean auto,
            final IdProducer<Long, ?> idProducer,
            final Field logicField, final String logicName, final Object logicVal, final Object logicDelVal,
            final Field versionField, final String versionName,
            final List<String> fieldNames, final Map<String, Field> fieldNameFieldMap,
            final List<String> columns, final Map<String, Field> columnFieldMap,
            final Map<String, String> fieldNameColumnMap, final Map<String, ValueStrategy> fieldNameValueStrategyMap
    ) {
        this.cls = cls;

        this.tnp = tnp;

        this.idField = idField;
        this.idName = idName;
        this.auto = auto;
        this.idProducer = idProducer;

        this.logicField = logicField;
        this.logicName = logicName;
        this.logicVal = logicVal;
        this.logicDelVal = logicDelVal;

        this.versionField = versionField;
        this.versionName = versionName;

        this.fieldNames = fieldNames;
        this.fieldNameFieldMap = fieldNameFieldMap;

        this.columns = columns;
        this.columnFieldMap = columnFieldMap;

        this.fieldNameColumnMap = fieldNameColumnMap;
        this.fieldNameValueStrategyMap = fieldNameValueStrategyMap;
    }

    /**
     * Keyed by class alone, so whichever service loads a class first fixes its table name, column
     * names and id producer for every later caller.
     */
    final static Map<Class<?>, ClassInfo> CLASS_INFO_CACHE = Collections.synchronizedMap(new HashMap<>(128));

    static ClassInfo load(Class<?> cls, final AbstractOrmService service) {
        // A null class or service, or a class without Table, yields null rather than an exception,
        // and nothing is cached for it.
        if (cls == null || service == null) return null;

        final Table table = cls.getAnnotation(Table.class);
        if (table == null) return null;

        ClassInfo result;
        // Fast path without Locker; the second lookup inside Locker.apply makes a thread that
        // waited reuse the entry another thread has just built.
        if ((result = CLASS_INFO_CACHE.get(cls)) != null) return result;

        return Locker.apply(() -> {
            ClassInfo res;
            if ((res = CLASS_INFO_CACHE.get(cls)) != null) return res;

            final Tnp tnp = Tnp.of()
                    .tableSchema(table.schema())
                    .tableName(NullHelp.isBlank(table.value()) ? service.humpToUnderline(cls.getSimpleName()) : table.value());

            // Only fields accepted by service.existField are mapped; all other fields are
            // invisible to every map below.
            final List<Field> fields = AccessibleHelp.fields(cls, service::existField);
            Field idField = null;
            Field logicField = null;
            Field versionField = null;

            final List<String> fieldNames = new ArrayList<>(fields.size());
            final Map<String, Field> fieldNameFieldMap = ToMap.get(fields.size()).build();

            final List<String> columns = new ArrayList<>(fields.size());
            final Map<String, Field> columnFieldMap = ToMap.get(fields.size()).build();

            final Map<String, String> fieldNameColumnMap = ToMap.get(fields.size()).build();
            final Map<String, ValueStrategy> fieldNameValueStrategyMap = ToMap.get(fields.size()).build();

            for (final Field f : fields) {
                // For each role, the first matching field wins. Later matches, and the role fields
                // themselves, are still mapped as ordinary fields.
                if (idField == null && service.isIdField(f))
                    idField = f;
                if (logicField == null && service.isLogicField(f))
                    logicField = f;
                if (versionField == null && service.isVersionField(f))
                    versionField = f;

                fieldNames.add(f.getName());
                fieldNameFieldMap.put(f.getName(), f);

                final String columnName = service.columnName(f);
                columns.add(columnName);
                // If two fields produce the same column name, columns lists it twice but
                // columnFieldMap keeps only the later field.
                columnFieldMap.put(columnName, f);

                fieldNameColumnMap.put(f.getName(), columnName);

                final Column column = f.getAnnotation(Column.class);
                if (column != null)
                    fieldNameValueStrategyMap.put(f.getName(), column.strategy());
            }

            // A class without an id field fails here with NullPointerException, before anything is
            // cached.
            Objects.requireNonNull(idField);

            res = new ClassInfo(
                    cls, tnp,
                    idField, service.columnName(idField), service.auto(idField),
                    service.idProducer(tnp, idField),
                    logicField,
                    logicField == null ? null : service.columnName(logicField),
                    logicField == null ? null : service.logicVal(logicField),
                    logicField == null ? null : service.logicDelVal(logicField),
                    versionField,
                    versionField == null ? null : service.columnName(versionField),
                    fieldNames, fieldNameFieldMap,
                    columns, columnFieldMap,
                    fieldNameColumnMap, fieldNameValueStrategyMap
            );

            CLASS_INFO_CACHE.put(cls, res);

            return res;
        }, ClassInfo.class.getName());
    }

    /**
     * ID is inferred from the caller's assignment, so a wrong type surfaces as a
     * ClassCastException at the call site.
     */
    public <ID> ID getId(Object entity) { return AccessibleHelp.getField(idField, entity); }

    public void setId(Object entity, Object id) { FieldSetter.simpleSet(idField, entity, id); }

    public Object getByName(String fieldName, Object entity) { return AccessibleHelp.getField(fieldNameFieldMap.get(fieldName), entity); }

    public void setByName(String fieldName, Object entity, Object value) { FieldSetter.simpleSet(fieldNameFieldMap.get(fieldName), entity, value); }

    public Object getByColumn(String column, Object entity) { return AccessibleHelp.getField(columnFieldMap.get(column), entity); }

    public void setByColumn(String column, Object entity, Object value) { FieldSetter.simpleSet(columnFieldMap.get(column), entity, value); }

    public Field getFieldByName(String fieldName) { return fieldNameFieldMap.get(fieldName); }

    public Field getFieldByColumn(String column) { return columnFieldMap.get(column); }

    public String toColumnName(String fieldName) { return fieldNameColumnMap.get(fieldName); }

    public ValueStrategy getStrategy(String fieldName) { return fieldNameValueStrategyMap.get(fieldName); }

    /**
     * Read-only views over the internal lists: callers cannot change them, but they see the same
     * order that insert and update use.
     */
    public List<String> getFieldNames() { return Collections.unmodifiableList(fieldNames); }

    public List<String> getColumns() { return Collections.unmodifiableList(columns); }

}
