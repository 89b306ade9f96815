/*
 * Per-entity snapshot of values keyed by column name, used to build insert and update statements.
 * The factory methods copy chosen fields from the entity into cp, skipping values by each field's
 * ValueStrategy unless an explicit field list forces them in. The constructor then settles the id
 * from cp or the entity. columnsForInsert, columnsForUpdate and values turn cp into aligned column
 * and parameter lists, while setId and setVersion write back to the entity object, not to cp.
 */
package shz.core.orm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import shz.core.AccessibleHelp;
import shz.core.FieldSetter;
import shz.core.NullHelp;
import shz.core.ToList;
import shz.core.ToMap;
import shz.core.constant.NullConstant;
import shz.core.orm.enums.ValueStrategy;

public final class MetaObject {

    final Object entity;

    public final Map<String, Object> cp;

    public final ClassInfo classInfo;

    public final boolean existId;

    MetaObject(Object entity, final Map<String, Object> cp, final ClassInfo classInfo) {
        this.entity = entity;

        this.cp = cp;
        this.classInfo = classInfo;

        // cp is keyed by column, so the id is looked up by its column name; if it is blank there,
        // it is read from the entity field. A non-blank id is put back into cp even if the
        // strategy filter dropped it, so getId and later statements can see it.
        Object idValue = this.cp.get(this.classInfo.idName);
        if (NullHelp.isBlank(idValue)) idValue = AccessibleHelp.getField(this.classInfo.idField, this.entity);
        this.existId = NullHelp.nonBlank(idValue);
        if (this.existId) this.cp.put(this.classInfo.idName, idValue);
    }

    private static MetaObject of(Object entity, final ClassInfo classInfo, final List<String> fieldNames, boolean force) {
        final Map<String, Object> cp = ToMap.get(fieldNames.size()).build();
        for (final String fieldName : fieldNames) {
            final Object val = AccessibleHelp.getField(classInfo.fieldNameFieldMap.get(fieldName), entity);
            if (!force) {
                final ValueStrategy strategy = classInfo.fieldNameValueStrategyMap.get(fieldName);
                // No strategy or NOT_NULL skips null, NOT_EMPTY skips empty values and NOT_BLANK
                // skips blank values; any other strategy keeps every value. For example, "" under
                // NOT_EMPTY is skipped, but with no strategy it is kept.
                if (strategy == null ? val == null :
                        strategy == ValueStrategy.NOT_NULL ? val == null :
                                strategy == ValueStrategy.NOT_EMPTY ? NullHelp.isEmpty(val) :
                                        strategy == ValueStrategy.NOT_BLANK && NullHelp.isBlank(val))
                    continue;
            }
            cp.put(classInfo.fieldNameColumnMap.get(fieldName), val);
        }
        return new MetaObject(entity, cp, classInfo);
    }

    static MetaObject of(final Object entity, final ClassInfo classInfo, final List<String> fieldNames) {
        // A non-empty list forces every listed field in, nulls included; a null or empty list
        // means all mapped fields, filtered by strategy.
        final boolean force = NullHelp.nonEmpty(fieldNames);
        return of(entity, classInfo, force ? fieldNames : classInfo.fieldNames, force);
    }

    static List<MetaObject> of(final List<?> entities, final ClassInfo classInfo, final List<String> fieldNames) {
        final boolean force = NullHelp.nonEmpty(fieldNames);
        final List<String> names = force ? fieldNames : classInfo.fieldNames;
        return ToList.explicitCollect(entities.stream().map(entity -> of(entity, classInfo, names, force)), entities.size());
    }

    Object getId() { return cp.get(classInfo.idName); }

    void setId(Object id) { FieldSetter.simpleSet(classInfo.idField, entity, id); }

    Object getVersion() { return cp.get(classInfo.versionName); }

    void setVersion(Object version) { FieldSetter.simpleSet(classInfo.versionField, entity, version); }

    public Object getFieldValByName(final String fieldName) {
        final String column = classInfo.fieldNameColumnMap.get(fieldName);
        // NullConstant.OBJECT marks an unknown field name, so callers can tell it apart from a
        // mapped column whose value is null or absent.
        return column == null ? NullConstant.OBJECT : cp.get(column);
    }

    public void setFieldValByName(final String fieldName, Object val) {
        final String column = classInfo.fieldNameColumnMap.get(fieldName);
        if (column == null) return;
        cp.put(column, val);
    }

    public void removeFieldByName(final String fieldName) {
        final String column = classInfo.fieldNameColumnMap.get(fieldName);
        if (column == null) return;
        cp.remove(column);
    }

    List<String> columnsForInsert() { return new ArrayList<>(cp.keySet()); }

    List<String> columnsForUpdate() {
        final ArrayList<String> columns = new ArrayList<>(cp.keySet());
        // The id and version columns are kept out of the SET list; the version column is removed
        // only when the class has a version field.
        columns.remove(classInfo.idName);
        if (classInfo.versionField != null) columns.remove(classInfo.versionName);
        return columns.isEmpty() ? Collections.emptyList() : columns;
    }

    /**
     * Values follow column order, then extra is appended: columns [name, age] with extra [5] give
     * [cp(name), cp(age), 5]. A column missing from cp contributes null.
     */
    List<Object> values(final List<String> columns, final List<Object> extra) {
        if (NullHelp.isEmpty(extra)) return ToList.explicitCollect(columns.stream().map(cp::get), columns.size());
        final List<Object> values = ToList.explicitCollect(columns.stream().map(cp::get), columns.size() + extra.size());
        values.addAll(extra);
        return values;
    }

    List<Object> values(final List<String> columns) { return values(columns, null); }

}
