/*
 * Checks how Segment.of splits SQL into segments and how fill writes each into a builder, keeping
 * a #{...} block only when its named parameters have values, turning :name into ? and appending
 * the values to input.params in order. The fill helper runs every segment through one builder and
 * returns the SQL and the parameter list as a pair.
 */
package shz.core.orm.sql.segment;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import shz.core.orm.sql.builder.SqlBuilder;
import shz.core.orm.sql.handler.SqlHandler;

class SegmentTest {
    static List<Object> fill(String sql, Map<String, Object> map) {
        Segment.Input input = new Segment.Input();
        input.map = map;
        input.params = new ArrayList<>();
        SqlBuilder builder = new SqlBuilder(new SqlHandler() {
        });
        // Segments are filled in order, each appending to the same builder and params list.
        for (Segment segment : Segment.of(sql)) segment.fill(builder, input);
        return Arrays.asList(builder.build(), input.params);
    }

    @Test
    void conditionSegments() {
        String sql = "SELECT * FROM t #{WHERE age >= :minAge} #{AND name IN :names} AND id = :id";
        Map<String, Object> map = new HashMap<>(Map.of("minAge", 3, "names", List.of("a", "b"), "id", 9));
        // A list parameter expands to one placeholder per element.
        assertEquals(List.of("SELECT * FROM t WHERE age >= ? AND name IN (?,?) AND id = ?", List.of(3, "a", "b", 9)), fill(sql, map));
        map.put("names", List.of("a"));
        // A one-element list turns IN into =.
        assertEquals(List.of("SELECT * FROM t WHERE age >= ? AND name = ? AND id = ?", List.of(3, "a", 9)), fill(sql, map));
        // With no values both blocks drop, the WHERE stays as WHERE 1=1 so the AND after it
        // remains valid, and the bare :id outside any block still binds null.
        assertEquals(Arrays.asList("SELECT * FROM t WHERE 1=1  AND id = ?", Arrays.asList((Object) null)), fill(sql, new HashMap<>()));
        // With only lo present, BETWEEN falls back to >= lo.
        assertEquals(List.of("SELECT * FROM t WHERE age >= ?", List.of(1)), fill("SELECT * FROM t #{WHERE age BETWEEN :lo AND :hi}", new HashMap<>(Map.of("lo", 1))));
        // 单值 NOT IN 写成不等; 列文本中已有的运算符不影响其后的 IN
        assertEquals(List.of("SELECT * FROM t WHERE id <> ?", List.of(1)), fill("SELECT * FROM t #{WHERE id NOT IN :ids}", new HashMap<>(Map.of("ids", List.of(1)))));
        // The literal s = 1 stays as text and adds no parameter.
        assertEquals(List.of("SELECT * FROM t WHERE (s = 1 OR id IN (?,?))", List.of(1, 2)), fill("SELECT * FROM t #{WHERE (s = 1 OR id IN :ids)}", new HashMap<>(Map.of("ids", List.of(1, 2)))));
    }
}
