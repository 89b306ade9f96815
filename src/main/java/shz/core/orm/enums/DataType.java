/*
 * Chooses how raw result rows, each a String-keyed map, become the caller's type, with every
 * constant giving both a single-row and a list form of parse. The bean-binding constants resolve
 * the target class with TypeHelp.toClass and hand the rows to FieldSetter, some after reshaping
 * the maps through ToMap. MAP returns rows as they are, while LIST and ARRAY turn a row's values
 * into a list or an Object array.
 */
package shz.core.orm.enums;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import shz.core.FieldSetter;
import shz.core.ToList;
import shz.core.ToMap;
import shz.core.type.TypeHelp;

public enum DataType {
    DEFAULT {
        @Override
        public <T> T parse(Type type, Map<String, ?> map) {
            // Binds the map straight to the class of the given type, with no regrouping of keys.
            return FieldSetter.create(map, TypeHelp.toClass(type), type);
        }

        @Override
        public <T> List<T> parse(Type type, List<Map<String, ?>> maps) {
            return FieldSetter.creates(maps, TypeHelp.toClass(type), type);
        }
    },
    MAP {
        @Override
        public <T> T parse(Type type, Map<String, ?> map) {
            // Unchecked cast: T is never verified, so a caller expecting another type gets a
            // ClassCastException only where the result is used.
            return (T) map;
        }

        @Override
        public <T> List<T> parse(Type type, List<Map<String, ?>> maps) {
            return (List<T>) maps;
        }
    },
    LIST {
        @Override
        public <T> T parse(Type type, Map<String, ?> map) {
            // Keeps only the values, in the map's own iteration order, and drops the keys.
            return (T) ToList.explicitCollect(map.values().stream(), map.size());
        }

        @Override
        public <T> List<T> parse(Type type, List<Map<String, ?>> maps) {
            // Reuses the single-row parse, so the result is a list whose elements are themselves
            // value lists, one per row.
            return ToList.explicitCollect(maps.stream().map(map -> parse(type, map)), maps.size());
        }
    },
    ARRAY {
        @Override
        public <T> T parse(Type type, Map<String, ?> map) {
            // The array is always Object[], whatever type is passed.
            return (T) map.values().toArray();
        }

        @Override
        public <T> List<T> parse(Type type, List<Map<String, ?>> maps) {
            return ToList.explicitCollect(maps.stream().map(map -> parse(type, map)), maps.size());
        }
    },
    COMMON {
        @Override
        public <T> T parse(Type type, Map<String, ?> map) {
            return FieldSetter.create(map, TypeHelp.toClass(type), type);
        }

        @Override
        public <T> List<T> parse(Type type, List<Map<String, ?>> maps) {
            return FieldSetter.creates(maps, TypeHelp.toClass(type), type);
        }
    },
    NESTED {
        @Override
        public <T> T parse(Type type, Map<String, ?> map) {
            // Passes the row through ToMap.groupDeep before binding, unlike DEFAULT and COMMON.
            return FieldSetter.create(ToMap.groupDeep(map), TypeHelp.toClass(type), type);
        }

        @Override
        public <T> List<T> parse(Type type, List<Map<String, ?>> maps) {
            return FieldSetter.creates(ToMap.groupDeep(maps), TypeHelp.toClass(type), type);
        }
    },
    MERGE {
        @Override
        public <T> T parse(Type type, Map<String, ?> map) {
            return FieldSetter.create(ToMap.groupDeep(map), TypeHelp.toClass(type), type);
        }

        @Override
        public <T> List<T> parse(Type type, List<Map<String, ?>> maps) {
            // Unlike NESTED, the list form also runs the grouped rows through ToMap.mergeGroup
            // before binding, so the count of results may differ from the count of input maps.
            return FieldSetter.creates(ToMap.mergeGroup(ToMap.groupDeep(maps)), TypeHelp.toClass(type), type);
        }
    };

    public abstract <T> T parse(Type type, Map<String, ?> map);

    public abstract <T> List<T> parse(Type type, List<Map<String, ?>> maps);
}
