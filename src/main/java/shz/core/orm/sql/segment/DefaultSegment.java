/*
 * Keeps a literal SQL fragment in which each :name (dotted names allowed) is replaced by ? and the
 * names are kept in order. fill adds the map value for each name to params and then appends the
 * fragment. Example: "id = :id" is stored as "id = ?" with keys [id].
 */
package shz.core.orm.sql.segment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import shz.core.RegexHelp;
import shz.core.orm.sql.builder.SqlBuilder;

public final class DefaultSegment implements Segment {

    final String value;
    final String[] keys;

    public DefaultSegment(String value) {
        List<String> keysTemp = new ArrayList<>();
        this.value = RegexHelp.replace(value, Pattern.compile(":(\\w+(?:\\.\\w+)*)"), matcher -> {
            keysTemp.add(matcher.group(1));
            return "?";
        });
        // A null keys array lets fill skip the loop for fragments without parameters.
        if (keysTemp.isEmpty()) keys = null;
        else keys = keysTemp.toArray(new String[0]);
    }

    @Override
    public void fill(SqlBuilder builder, Input input) {
        if (keys != null) {
            for (String key : keys) {
                // The value is added even when null, so every ? in value keeps a matching param at
                // the same position.
                input.params.add(input.map.get(key));
            }
        }
        builder.append(value);
    }
}
