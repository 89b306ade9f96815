/*
 * Turns one conditional clause, such as "AND t.age >= :age", into named regex pieces once, then at
 * fill time writes it with ? placeholders only when the Input map holds a non-blank value for its
 * key, so optional filters drop out of the SQL. fill appends values to Input.params in the same
 * order as the placeholders it writes, and picks among the single-operator, IN/NOT IN and BETWEEN
 * shapes. A WHERE or HAVING clause whose value is blank still writes "head 1=1", so the keyword
 * stays in the SQL text.
 */
package shz.core.orm.sql.segment;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shz.core.NullHelp;
import shz.core.PRException;
import shz.core.ToSet;
import shz.core.orm.sql.ValueType;
import shz.core.orm.sql.builder.SqlBuilder;

public final class ConditionSegment implements Segment {

    /**
     * head is the matched keyword; headTop is the column text between it and the operator,
     * including the whitespace on both sides, and is copied into the output unchanged.
     */
    final String head;
    final String headTop;
    final String op;
    /**
     * keyPre and keyEnd hold whatever text sits between the operator and the colon, and after the
     * key name; fill writes them back around the placeholder.
     */
    final String keyPre;
    final String key;
    final String keyEnd;

    /**
     * The B fields are set only when the BETWEEN branch matched, and op, keyPre, key and keyEnd
     * are then null; key1Tkey2B is the " AND" joining the two bounds.
     */
    final String opB;
    final String key1PreB;
    final String key1B;
    final String key1EndB;
    final String key1Tkey2B;
    final String key2PreB;
    final String key2B;
    final String key2EndB;

    /**
     * True only for WHERE or HAVING heads; only these write "1=1" for a blank value, while AND/OR
     * clauses vanish entirely.
     */
    final boolean where;
    final boolean in;
    final boolean notIn;

    /**
     * value is the text inside one #{...} block; if the pattern does not match, an exception is
     * thrown.
     */
    public ConditionSegment(String value) {
        String keyPreRegex = "\\s*[^:]*";
        String keyRegex = "\\w+(?:\\.\\w+)*";
        String keyEndRegex = ".*";
        // The pattern has a leading WHERE/AND/OR/HAVING, then column text up to the first colon.
        // After that comes either one operator with one :key, or BETWEEN with two keys. Keys may
        // be dotted paths such as a.b. The column text never ends in " NOT ", so NOT IN is one operator.
        String regex = "(?<head>(?i:WHERE|AND|OR|HAVING))(?<headTop>\\s+[^:]+\\s+)(?<!\\s(?i:NOT)\\s)(?:" +
                "(?<op>(?i:=|<=>|!=|<>|<|<=|>|>=|IN|NOT IN|LIKE|NOT LIKE|REGEXP|NOT REGEXP))" +
                "(?<keyPre>" + keyPreRegex + "):(?<key>" + keyRegex + ")(?<keyEnd>" + keyEndRegex + ")|" +
                "(?<opB>(?i:BETWEEN))" +
                "(?<key1PreB>" + keyPreRegex + "):(?<key1B>" + keyRegex + ")(?<key1EndB>" + keyEndRegex + ")" +
                "(?<key1Tkey2B>\\s+(?i:AND))" +
                "(?<key2PreB>" + keyPreRegex + "):(?<key2B>" + keyRegex + ")(?<key2EndB>" + keyEndRegex + ")" +
                ")";
        // find() is used, so the match need not start at the beginning of value, and any text
        // before the first keyword is not stored.
        Matcher matcher = Pattern.compile(regex).matcher(value);
        if (matcher.find()) {
            head = matcher.group("head");
            headTop = matcher.group("headTop");
            op = matcher.group("op");
            keyPre = matcher.group("keyPre");
            key = matcher.group("key");
            keyEnd = matcher.group("keyEnd");
            opB = matcher.group("opB");
            key1PreB = matcher.group("key1PreB");
            key1B = matcher.group("key1B");
            key1EndB = matcher.group("key1EndB");
            key1Tkey2B = matcher.group("key1Tkey2B");
            key2PreB = matcher.group("key2PreB");
            key2B = matcher.group("key2B");
            key2EndB = matcher.group("key2EndB");

            where = "WHERE".equalsIgnoreCase(head) || "HAVING".equalsIgnoreCase(head);
            in = "IN".equalsIgnoreCase(op);
            notIn = !in && "NOT IN".equalsIgnoreCase(op);
        } else throw PRException.impossible();
    }

    @Override
    public void fill(SqlBuilder builder, Input input) {
        // IN and NOT IN share one path, because a single value is written as = or != rather than
        // as a list.
        if (in || notIn) {
            Object val = input.map.get(key);
            if (NullHelp.isBlank(val)) {
                if (where) builder.append(head).append(" 1=1");
                return;
            }
            // Converting to a Set collapses duplicates, so the placeholder count is the number of
            // distinct values. Example: ids [5, 5] becomes one value and writes "AND id = ?" with
            // param 5.
            Set<?> inSet = ToSet.asSet(val);
            if (inSet.size() == 1) {
                input.params.add(inSet.iterator().next());
                builder.append(head).append(headTop);
                if (in) builder.eq(keyPre, ValueType.NORMAL);
                else builder.neq(keyPre, ValueType.NORMAL);
                builder.placeholder().append(keyEnd);
            } else {
                input.params.addAll(inSet);
                builder.append(head).append(headTop)
                        .append(op).append(keyPre);
                builder.placeholder(inSet.size(), ",", "(", ")")
                        .append(keyEnd);
            }
        } else {
            // BETWEEN with one bound blank falls back to a one-sided comparison. Example: min
            // blank and max 10 writes "AND age <= ?" with param 10, and the reverse uses >=.
            if (opB != null) {
                Object val1 = input.map.get(key1B), val2 = input.map.get(key2B);
                if (NullHelp.isBlank(val1)) {
                    if (NullHelp.isBlank(val2)) {
                        if (where) builder.append(head).append(" 1=1");
                    } else {
                        input.params.add(val2);
                        builder.append(head).append(headTop)
                                .le(key2PreB, ValueType.NORMAL).placeholder().append(key2EndB);
                    }
                } else {
                    if (NullHelp.isBlank(val2)) {
                        input.params.add(val1);
                        builder.append(head).append(headTop)
                                .ge(key1PreB, ValueType.NORMAL).placeholder().append(key1EndB);
                    } else {
                        // Lower bound first, then upper, matching the two placeholders in the
                        // text.
                        input.params.add(val1);
                        input.params.add(val2);
                        builder.append(head).append(headTop).append(opB)
                                .append(key1PreB).placeholder().append(key1EndB)
                                .append(key1Tkey2B)
                                .append(key2PreB).placeholder().append(key2EndB);
                    }
                }
            } else {
                // Any other operator: the original operator text and keyPre are written back
                // verbatim, followed by one placeholder.
                Object val = input.map.get(key);
                if (NullHelp.isBlank(val)) {
                    if (where) builder.append(head).append(" 1=1");
                } else {
                    input.params.add(val);
                    builder.append(head).append(headTop)
                            .append(op).append(keyPre).placeholder().append(keyEnd);
                }
            }
        }
    }
}
