/*
 * Splits SQL at each #{...} block: text between blocks becomes a DefaultSegment, and the block
 * content becomes a ConditionSegment, in source order. Callers fill each segment in order with one
 * shared Input, whose map supplies named values and whose params list collects positional values
 * matching the ? marks.
 */
package shz.core.orm.sql.segment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import shz.core.RegexHelp;
import shz.core.orm.sql.builder.SqlBuilder;

public interface Segment {

    void fill(SqlBuilder builder, Input input);

    static List<Segment> of(String sql) {
        List<Segment> segments = new LinkedList<>();

        RegexHelp.replace((s, start, end) -> segments.add(new DefaultSegment(
                        sql.substring(start, end))), sql, Pattern.compile("#\\{([^}]+)}"),
                matcher -> segments.add(new ConditionSegment(matcher.group(1)))
        );

        // If nothing was recorded, the whole sql becomes a single DefaultSegment; otherwise the
        // linked list is copied into an ArrayList.
        return segments.isEmpty() ?
                Collections.singletonList(new DefaultSegment(sql)) :
                new ArrayList<>(segments);
    }

    class Input {
        public Map<String, Object> map;
        public List<Object> params;
    }
}
