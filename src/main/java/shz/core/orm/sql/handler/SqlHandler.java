package shz.core.orm.sql.handler;

import java.io.ByteArrayInputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.util.List;
import java.util.regex.Pattern;

import shz.core.NullHelp;
import shz.core.RegexHelp;
import shz.core.StringHelp;
import shz.core.io.IOHelp;
import shz.core.model.PageInfo;
import shz.core.orm.Tnp;
import shz.core.orm.sql.ValueType;
import shz.core.orm.sql.WhereSql;
import shz.core.orm.sql.segment.Segment;

/**
 * sql处理器
 */
public interface SqlHandler extends ConditionHandler {

    /**
     * 是否支持insert ignore/update ignore
     * @return 是否支持
     */
    default boolean supportIgnore() {

        // With the default false, the ignore flag of insert and update is dropped unless a dialect
        // overrides this.
        return false;

    }

    /**
     * `schema`.`name`
     * @param sb sb
     * @param tnp tnp
     */
    default void wrapTable(StringBuilder sb, Tnp tnp) {

        // A blank schema is omitted: this gives `db`.`t` or just `t`.
        if (NullHelp.nonBlank(tnp.tableSchema)) {
            wrap(sb, tnp.tableSchema);
            sb.append('.');
        }
        wrap(sb, tnp.tableName);

    }

    // region insert

    // insert into `schema`.`table`(`field`,...)values(?,...)
    /**
     * insert
     * @param sb sb
     * @param tnp tnp
     * @param fields fields
     * @param vals vals
     * @param type 类型
     * @param ignore 是否ignore
     */
    default void insert(StringBuilder sb, Tnp tnp, List<String> fields, List<?> vals,
	                       ValueType type, boolean ignore) {

        sb.append(ignore && supportIgnore() ? "INSERT IGNORE INTO " : "INSERT INTO ");
        wrapTable(sb, tnp);
        // There is no space around the lists: "INSERT INTO `t`(`a`,`b`)VALUES(?,?)". fields and
        // vals should have the same size.
        values(sb, fields, ValueType.WRAP, ",", "(", ")");
        sb.append("VALUES");
        values(sb, vals, type, ",", "(", ")");

    }
    // endregion

    // region update

    // update `schema`.`table` set `field`=?
    /**
     * update
     * @param sb sb
     * @param tnp tnp
     * @param fields fields
     * @param vals vals
     * @param type 类型
     * @param ignore 是否ignore
     */
    default void update(StringBuilder sb, Tnp tnp, List<String> fields,
	                       List<?> vals, ValueType type, boolean ignore) {

        sb.append(ignore && supportIgnore() ? "UPDATE IGNORE " : "UPDATE ");
        wrapTable(sb, tnp);
        sb.append(" SET ");
        // fields must be non-empty (get(0)) and vals at least as long as fields. The result is
        // "`a`=?,`b`=?".
        int size = fields.size();
        wrap(sb, fields.get(0));
        eq(sb, vals.get(0), type);
        for (int i = 1; i < size; ++i) {
            sb.append(',');
            wrap(sb, fields.get(i));
            eq(sb, vals.get(i), type);
        }

    }
    // endregion

    // region delete

    // delete from `schema`.`table`
    /**
     * delete
     * @param sb sb
     * @param tnp tnp
     */
    default void delete(StringBuilder sb, Tnp tnp) {

        sb.append("DELETE FROM ");
        wrapTable(sb, tnp);

    }
    // endregion

    // region select

    // select `field` from `schema`.`table`
    /**
     * select
     * @param sb sb
     * @param tnp tnp
     * @param fields fields
     */
    default void select(StringBuilder sb, Tnp tnp, List<String> fields) {

        sb.append("SELECT ");
        if (NullHelp.isEmpty(fields))
            sb.append('*');
        else
            values(sb, fields, ValueType.WRAP, ",", "", "");
        sb.append(" FROM ");
        wrapTable(sb, tnp);

    }
    // endregion

    // region ranges

    /**
     * where
     * @param sb sb
     */
    default void where(StringBuilder sb) {

        sb.append(" WHERE ");

    }

    /**
     * groupBy
     * @param sb sb
     */
    default void groupBy(StringBuilder sb) {

        sb.append(" GROUP BY ");

    }

    /**
     * having
     * @param sb sb
     */
    default void having(StringBuilder sb) {

        sb.append(" HAVING ");

    }

    /**
     * orderBy
     * @param sb sb
     */
    default void orderBy(StringBuilder sb) {

        sb.append(" ORDER BY ");

    }

    /**
     * asc
     * @param sb sb
     */
    default void asc(StringBuilder sb) {

        sb.append("ASC");

    }

    /**
     * desc
     * @param sb sb
     */
    default void desc(StringBuilder sb) {

        sb.append("DESC");

    }
    // endregion

    // region tail

    // select count(*) from `schema`.`table`
    /**
     * count
     * @param sb sb
     * @param tnp tnp
     */
    default void count(StringBuilder sb, Tnp tnp) {

        sb.append("SELECT COUNT(*) FROM ");
        wrapTable(sb, tnp);

    }

    /**
     * page
     * @param sb sb
     * @param pageInfo 分页信息
     */
    default void page(StringBuilder sb, PageInfo<?> pageInfo) {

        // MySQL-style "LIMIT offset,count", where getMin() is the row offset.
        sb
            .append(" LIMIT ")
            .append(pageInfo.getMin())
            .append(',')
            .append(pageInfo.getSize());

    }

    /**
     * count
     * @param sb sb
     */
    default void count(StringBuilder sb) {

        // This wraps everything already in sb as a derived table named tc_, so it must run after
        // the full query is built.
        sb.insert(0, "SELECT COUNT(*) FROM (");
        sb.append(") tc_");

    }
    // endregion

    // region function

    /**
     * max
     * @param sb sb
     * @param tnp tnp
     * @param field 字段
     */
    default void max(StringBuilder sb, Tnp tnp, String field) {

        sb.append("SELECT MAX(");
        wrap(sb, field);
        sb.append(") FROM ");
        wrapTable(sb, tnp);

    }

    /**
     * min
     * @param sb sb
     * @param tnp tnp
     * @param field 字段
     */
    default void min(StringBuilder sb, Tnp tnp, String field) {

        sb.append("SELECT MIN(");
        wrap(sb, field);
        sb.append(") FROM ");
        wrapTable(sb, tnp);

    }

    /**
     * avg
     * @param sb sb
     * @param tnp tnp
     * @param field 字段
     */
    default void avg(StringBuilder sb, Tnp tnp, String field) {

        sb.append("SELECT AVG(");
        wrap(sb, field);
        sb.append(") FROM ");
        wrapTable(sb, tnp);

    }

    /**
     * rand
     * @param sb sb
     * @param tnp tnp
     * @param field 字段
     * @param ws whereSql
     */
    default void rand(StringBuilder sb, Tnp tnp, String field, WhereSql ws) {

        sb.append("SELECT ");
        wrap(sb, field);
        sb.append(" FROM ");
        wrapTable(sb, tnp);
        // ws.value() is followed directly by " AND ", so it must already carry its own WHERE
        // keyword; without ws, " WHERE " is added here.
        if (ws != null) {
            sb.append(ws.value());
            sb.append(" AND ");
        } else
            where(sb);
        wrap(sb, field);
        // Random start = MIN + CEIL((MAX-MIN)*RAND()) on a numeric field. For example, min 10, max
        // 20 and RAND 0.35 give 10+CEIL(3.5)=14. The subquery reuses ws so the start lies in the
        // filtered range.
        StringBuilder c = new StringBuilder();
        // 随机起点: (SELECT MIN(`field`)+CEIL((MAX(`field`)-MIN(`field`))*RAND()) FROM `table`)
        c.append("(SELECT MIN(");
        wrap(c, field);
        c.append(")+CEIL((MAX(");
        wrap(c, field);
        c.append(")-MIN(");
        wrap(c, field);
        c.append("))*RAND()) FROM ");
        wrapTable(c, tnp);
        if (ws != null)
            c.append(ws.value());
        c.append(")");
        // NORMAL appends the subquery text raw, giving "`f`>(SELECT ...)".
        gt(sb, c.toString(), ValueType.NORMAL);
        // Ordering by the field with LIMIT 0,1 picks the smallest value above the random start.
        orderBy(sb);
        wrap(sb, field);
        sb.append(" LIMIT 0,1");

    }

    /**
     * 转换查询结果中的特殊对象, 默认Blob/Clob/byte[] 转字符串, 其他对象不变
     * @param val 元素
     * @return val 元素
     */
    default Object valueMap(Object val) {

        try {
            if (val instanceof Blob) {
                Blob blob = (Blob) val;
                return IOHelp.read(IOHelp.newBufferedReader(blob.getBinaryStream()));
            }
            if (val instanceof Clob) {
                Clob clob = (Clob) val;
                // Clob positions are 1-based and the length is cast to int, so this reads the
                // whole value only if it fits in an int.
                return clob.getSubString(1, (int) clob.length());
            }
            if (!(val instanceof byte[]))
                return val;
            return IOHelp.read(IOHelp.newBufferedReader(new ByteArrayInputStream((byte[]) val)));
        } catch (Exception e) {
            return val;
        }

    }
    // endregion

    // region sql helper

    /**
     * 驼峰转下划线
     * @param name 字段
     * @return 字段
     */
    default String humpToUnderline(String name) {

        return StringHelp.humpToUnderlineLowerCase(name);

    }

    /**
     * aliasToField
     * @param name 属性名
     * @return 列名
     */
    default String aliasToField(String name) {

        // By default a property name is used as the column name unchanged.
        return name;

    }

    /**
     * 驼峰转下划线
     * @param sql sql
     * @return sql
     */
    default String humpToUnderlineSql(String sql) {

        // 0. (?:\s|,|\.|\(|=|<=>|!=|<>|<|<=|>|>=)([a-z](?:[a-z]*[A-Z])+[a-z]*)(?=\s|,|\)|=|<=>|!=|<>|<|<=|>|>=|$)
        // 1. [\s,]([A-Z](?:[A-Z]*[a-z])+[A-Z]*)(?=[\s,]|$)
        // 将驼峰转成小写下划线
        String regex =
            "(?:\\s|,|\\.|\\(|=|<=>|!=|<>|<|<=|>|>=)([a-z](?:[a-z]*[A-Z])+[a-z]*)(?=\\s|,|\\)|=|<=>|!=|<>" +
                "|<|<=|>|>=|$)|[\\s,]([A-Z](?:[A-Z]*[a-z])+[A-Z]*)(?=[\\s,]|$)";
        // Group 1 is a lowerCamel word after whitespace, a comma, a dot, '(' or a comparison;
        // group 2 is an UpperCamel word between whitespace or commas. For example, "select
        // userName from t" gives "select user_name from t".
        Pattern pattern = Pattern.compile(regex);
        StringBuilder sb = new StringBuilder(sql.length() + 50);

        // 1. :开头的参数名保持不变, 其余部分替换
        RegexHelp.replace((s, begin, end) -> sb.append(RegexHelp.replace(sql.substring(begin, end), pattern, m -> {
            String g0 = m.group(0);
            String g = m.group(1);
            if (g == null)
                g = m.group(2);
            // The replacement happens inside the match text so the surrounding delimiters are
            // kept.
            return g0.replace(g, humpToUnderline(g));
        })), sql, Pattern.compile(":\\w+(?:\\.\\w+)*"), m -> sb.append(m.group(0)));

        // If the first pass wrote nothing, the whole sql is converted in one pass.
        if (sb.length() > 0)
            return sb.toString();

        // 2. 替换所有
        return RegexHelp.replace(sql, pattern, m -> {
            String s = m.group(0);
            String g = m.group(1);
            if (g == null)
                g = m.group(2);
            return s.replace(g, humpToUnderline(g));
        });

    }

    /**
     * sql分割 {@link Segment#of(String)}
     * @param sql sql
     * @return List<Segment>
     */
    default List<Segment> segments(String sql) {

        return Segment.of(sql);

    }

    // endregion

}
