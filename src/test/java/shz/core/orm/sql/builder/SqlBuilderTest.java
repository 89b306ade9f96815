/*
 * Checks the SQL text that SqlBuilder produces with a SqlHandler that overrides nothing, which
 * quotes names with backticks and pages with LIMIT offset,size as MySQL does. Each statement uses
 * a fresh builder, and build or a terminal page, count or insert call returns the finished string.
 */
package shz.core.orm.sql.builder;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import shz.core.model.PageInfo;
import shz.core.model.Range;
import shz.core.orm.Tnp;
import shz.core.orm.sql.ValueType;
import shz.core.orm.sql.handler.SqlHandler;

class SqlBuilderTest {
    /**
     * Anonymous subclass with no overrides, so only the default dialect is exercised.
     */
    final SqlHandler mysql = new SqlHandler() {
    };

    @Test
    void mysqlStatements() {
        Tnp user = Tnp.of().tableSchema("db").tableName("t_user");
        assertEquals("SELECT `id`,`user_name` FROM `db`.`t_user` WHERE `age`>=?",
                new SqlBuilder(mysql).select(user, List.of("id", "user_name")).where().wrap("age").ge().build());
        // Page 3 of size 10 with total 25: after reset the offset is (3 - 1) * 10 = 20, hence
        // LIMIT 20,10.
        PageInfo<?> page = PageInfo.of(3, 10);
        page.setTotal(25);
        page.reset();
        assertEquals("SELECT * FROM t LIMIT 20,10", new SqlBuilder(mysql).append("SELECT * FROM t").page(page));
        assertEquals("SELECT COUNT(*) FROM (SELECT * FROM t) tc_", new SqlBuilder(mysql).append("SELECT * FROM t").count());
        // ESCAPE inlines the values: the quote in x'y gets a backslash and the number stays
        // unquoted.
        assertEquals("INSERT INTO `db`.`t_user`(`a`,`b`)VALUES('x\\'y',1)",
                new SqlBuilder(mysql).insert(user, List.of("a", "b"), Arrays.asList("x'y", 1), ValueType.ESCAPE, true));
        // in(2) writes two placeholders, like wraps its placeholder in CONCAT with %, and between
        // with a Range writes two placeholders.
        assertEquals("UPDATE `db`.`t_user` SET `a`=? WHERE `id` IN(?,?) AND `n` LIKE CONCAT('%',?,'%') AND `n` NOT REGEXP ? AND `m` BETWEEN ? AND ?",
                new SqlBuilder(mysql).update(user, List.of("a"), List.of("a"), ValueType.PLACEHOLDER, false).where().wrap("id").in(2)
                        .and().wrap("n").like().and().wrap("n").notRegexp().and().wrap("m").between(Range.of(1, 2), ValueType.PLACEHOLDER).build());
        // notIn with a single value is written as <>.
        assertEquals("DELETE FROM `db`.`t_user` WHERE `id`<>?", new SqlBuilder(mysql).delete(user).where().wrap("id").notIn(1).build());
        // Camel-case identifiers become underscored while :named parameters stay as written; the
        // leading capital in UserId gives user_id with no leading underscore.
        assertEquals("select user_name from t where user_name = :userName", mysql.humpToUnderlineSql("select userName from t where userName = :userName"));
        assertEquals("select user_name,user_age from t where user_name = :userName", mysql.humpToUnderlineSql("select userName,userAge from t where userName = :userName"));
        assertEquals("select user_name user_age, user_id user_name", mysql.humpToUnderlineSql("select userName userAge, UserId UserName"));
    }
}
