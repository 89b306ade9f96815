/*
 * Builds SQL text in one StringBuilder, in the exact order calls are made. Dialect-dependent
 * pieces such as clauses, comparisons, placeholders and escaping are delegated to SqlHandler,
 * which appends into the same buffer; plain separators and brackets are appended directly. Most
 * methods return this for chaining, while insert, page, the no-argument count and rand finish a
 * chain by returning build(). Value comparisons come in three overloads: one takes an explicit
 * ValueType, one takes a value and uses NORMAL, and one takes no value and uses PLACEHOLDER.
 */
package shz.core.orm.sql.builder;

import static shz.core.orm.sql.ValueType.NORMAL;
import static shz.core.orm.sql.ValueType.PLACEHOLDER;

import java.util.Collection;
import java.util.List;

import shz.core.model.PageInfo;
import shz.core.model.Range;
import shz.core.orm.Tnp;
import shz.core.orm.sql.ValueType;
import shz.core.orm.sql.WhereSql;
import shz.core.orm.sql.handler.SqlHandler;

public final class SqlBuilder {
    /**
     * Receives sb on every delegated call, so its output lands between whatever the caller
     * appended before and after.
     */
    final SqlHandler handler;

    /**
     * No method clears it and build() only reads it, so one builder holds a single growing
     * statement.
     */
    final StringBuilder sb;

    public SqlBuilder(SqlHandler handler, int capacity) {
        this.handler = handler;
        sb = new StringBuilder(capacity);
    }

    public SqlBuilder(SqlHandler handler) {
        // 70 is only the starting capacity; the buffer grows past it as needed.
        this(handler, 70);
    }

    /**
     * The typed overloads forward to the matching StringBuilder.append, so a null Object, String
     * or CharSequence is written as the text null.
     */
    public SqlBuilder append(Object obj) {
        sb.append(obj);
        return this;
    }

    public SqlBuilder append(String str) {
        sb.append(str);
        return this;
    }

    public SqlBuilder append(CharSequence s) {
        sb.append(s);
        return this;
    }

    public SqlBuilder append(boolean b) {
        sb.append(b);
        return this;
    }

    public SqlBuilder append(char c) {
        sb.append(c);
        return this;
    }

    public SqlBuilder append(int i) {
        sb.append(i);
        return this;
    }

    public SqlBuilder append(long lng) {
        sb.append(lng);
        return this;
    }

    public SqlBuilder append(float f) {
        sb.append(f);
        return this;
    }

    public SqlBuilder append(double d) {
        sb.append(d);
        return this;
    }

    /**
     * Returns the text so far without clearing it; further appends extend the same statement, so a
     * second build() repeats earlier content.
     */
    public String build() {
        return sb.toString();
    }

    public SqlBuilder placeholder() {
        handler.placeholder(sb);
        return this;
    }

    /**
     * All five arguments go to the handler unchanged; how many markers and separators appear is
     * decided there.
     */
    public SqlBuilder placeholder(int n, CharSequence delimiter, CharSequence prefix, CharSequence suffix) {
        handler.placeholder(sb, n, delimiter, prefix, suffix);
        return this;
    }

    /**
     * escape and wrap pass val to the handler as given; the written form is up to the handler.
     */
    public SqlBuilder escape(Object val) {
        handler.escape(sb, val);
        return this;
    }

    public SqlBuilder wrap(Object val) {
        handler.wrap(sb, val);
        return this;
    }

    /**
     * Ends the chain: the handler writes after any text already in sb, and the whole buffer is
     * returned.
     */
    public String insert(Tnp tnp, List<String> columns, List<?> values, ValueType type, boolean ignore) {
        handler.insert(sb, tnp, columns, values, type, ignore);
        return build();
    }

    /**
     * Unlike insert, returns the builder so conditions such as where() can follow.
     */
    public SqlBuilder update(Tnp tnp, List<String> columns, List<?> values, ValueType type, boolean ignore) {
        handler.update(sb, tnp, columns, values, type, ignore);
        return this;
    }

    public SqlBuilder delete(Tnp tnp) {
        handler.delete(sb, tnp);
        return this;
    }

    public SqlBuilder select(Tnp tnp, List<String> columns) {
        handler.select(sb, tnp, columns);
        return this;
    }

    /**
     * where, groupBy, having, orderBy, asc and desc take no arguments and write whatever the
     * handler emits at the current end of sb.
     */
    public SqlBuilder where() {
        handler.where(sb);
        return this;
    }

    public SqlBuilder groupBy() {
        handler.groupBy(sb);
        return this;
    }

    public SqlBuilder having() {
        handler.having(sb);
        return this;
    }

    public SqlBuilder orderBy() {
        handler.orderBy(sb);
        return this;
    }

    public SqlBuilder asc() {
        handler.asc(sb);
        return this;
    }

    public SqlBuilder desc() {
        handler.desc(sb);
        return this;
    }

    /**
     * count(Tnp) continues the chain, while count() below finishes it with build().
     */
    public SqlBuilder count(Tnp tnp) {
        handler.count(sb, tnp);
        return this;
    }

    /**
     * Terminal: the handler appends for pageInfo after the query already in sb, then the full text
     * is returned.
     */
    public String page(PageInfo<?> pageInfo) {
        handler.page(sb, pageInfo);
        return build();
    }

    public String count() {
        handler.count(sb);
        return build();
    }

    public SqlBuilder max(Tnp tnp, String column) {
        handler.max(sb, tnp, column);
        return this;
    }

    public SqlBuilder min(Tnp tnp, String column) {
        handler.min(sb, tnp, column);
        return this;
    }

    public SqlBuilder avg(Tnp tnp, String column) {
        handler.avg(sb, tnp, column);
        return this;
    }

    /**
     * Terminal; whereSql goes to the handler, which alone decides how it is written.
     */
    public String rand(Tnp tnp, String column, WhereSql whereSql) {
        handler.rand(sb, tnp, column, whereSql);
        return build();
    }

    public SqlBuilder isNull() {
        handler.isNull(sb);
        return this;
    }

    public SqlBuilder isNotNull() {
        handler.isNotNull(sb);
        return this;
    }

    /**
     * The type tells the handler how to render value; the same three-overload pattern holds for
     * neq through notRegexp.
     */
    public SqlBuilder eq(Object value, ValueType type) {
        handler.eq(sb, value, type);
        return this;
    }

    /**
     * Shortcut with NORMAL, e.g. eq(5) becomes handler.eq(sb, 5, NORMAL).
     */
    public SqlBuilder eq(Object value) {
        handler.eq(sb, value, NORMAL);
        return this;
    }

    /**
     * Passes null with PLACEHOLDER; the null only fills the argument slot, since no value is
     * supplied.
     */
    public SqlBuilder eq() {
        handler.eq(sb, null, PLACEHOLDER);
        return this;
    }

    public SqlBuilder neq(Object value, ValueType type) {
        handler.neq(sb, value, type);
        return this;
    }

    public SqlBuilder neq(Object value) {
        handler.neq(sb, value, NORMAL);
        return this;
    }

    public SqlBuilder neq() {
        handler.neq(sb, null, PLACEHOLDER);
        return this;
    }

    public SqlBuilder gt(Object value, ValueType type) {
        handler.gt(sb, value, type);
        return this;
    }

    public SqlBuilder gt(Object value) {
        handler.gt(sb, value, NORMAL);
        return this;
    }

    public SqlBuilder gt() {
        handler.gt(sb, null, PLACEHOLDER);
        return this;
    }

    public SqlBuilder ge(Object value, ValueType type) {
        handler.ge(sb, value, type);
        return this;
    }

    public SqlBuilder ge(Object value) {
        handler.ge(sb, value, NORMAL);
        return this;
    }

    public SqlBuilder ge() {
        handler.ge(sb, null, PLACEHOLDER);
        return this;
    }

    public SqlBuilder lt(Object value, ValueType type) {
        handler.lt(sb, value, type);
        return this;
    }

    public SqlBuilder lt(Object value) {
        handler.lt(sb, value, NORMAL);
        return this;
    }

    public SqlBuilder lt() {
        handler.lt(sb, null, PLACEHOLDER);
        return this;
    }

    public SqlBuilder le(Object value, ValueType type) {
        handler.le(sb, value, type);
        return this;
    }

    public SqlBuilder le(Object value) {
        handler.le(sb, value, NORMAL);
        return this;
    }

    public SqlBuilder le() {
        handler.le(sb, null, PLACEHOLDER);
        return this;
    }

    /**
     * The Range overload forwards the range and type; between() below takes no value and leaves
     * the handler to write its own form.
     */
    public SqlBuilder between(Range<?> range, ValueType type) {
        handler.between(sb, range, type);
        return this;
    }

    public SqlBuilder between() {
        handler.between(sb);
        return this;
    }

    /**
     * The collection form passes values, while in(int n) passes only a count n to the handler;
     * notIn mirrors both.
     */
    public SqlBuilder in(Collection<?> collection, ValueType type) {
        handler.in(sb, collection, type);
        return this;
    }

    public SqlBuilder in(int n) {
        handler.in(sb, n);
        return this;
    }

    public SqlBuilder notIn(Collection<?> collection, ValueType type) {
        handler.notIn(sb, collection, type);
        return this;
    }

    public SqlBuilder notIn(int n) {
        handler.notIn(sb, n);
        return this;
    }

    /**
     * like, likeLeft and likeRight, and their not forms, differ only in which handler method they
     * call; each follows the eq overload pattern.
     */
    public SqlBuilder like(Object value, ValueType type) {
        handler.like(sb, value, type);
        return this;
    }

    public SqlBuilder like(Object value) {
        handler.like(sb, value, NORMAL);
        return this;
    }

    public SqlBuilder like() {
        handler.like(sb, null, PLACEHOLDER);
        return this;
    }

    public SqlBuilder likeLeft(Object value, ValueType type) {
        handler.likeLeft(sb, value, type);
        return this;
    }

    public SqlBuilder likeLeft(Object value) {
        handler.likeLeft(sb, value, NORMAL);
        return this;
    }

    public SqlBuilder likeLeft() {
        handler.likeLeft(sb, null, PLACEHOLDER);
        return this;
    }

    public SqlBuilder likeRight(Object value, ValueType type) {
        handler.likeRight(sb, value, type);
        return this;
    }

    public SqlBuilder likeRight(Object value) {
        handler.likeRight(sb, value, NORMAL);
        return this;
    }

    public SqlBuilder likeRight() {
        handler.likeRight(sb, null, PLACEHOLDER);
        return this;
    }

    public SqlBuilder notLike(Object value, ValueType type) {
        handler.notLike(sb, value, type);
        return this;
    }

    public SqlBuilder notLike(Object value) {
        handler.notLike(sb, value, NORMAL);
        return this;
    }

    public SqlBuilder notLike() {
        handler.notLike(sb, null, PLACEHOLDER);
        return this;
    }

    public SqlBuilder notLikeLeft(Object value, ValueType type) {
        handler.notLikeLeft(sb, value, type);
        return this;
    }

    public SqlBuilder notLikeLeft(Object value) {
        handler.notLikeLeft(sb, value, NORMAL);
        return this;
    }

    public SqlBuilder notLikeLeft() {
        handler.notLikeLeft(sb, null, PLACEHOLDER);
        return this;
    }

    public SqlBuilder notLikeRight(Object value, ValueType type) {
        handler.notLikeRight(sb, value, type);
        return this;
    }

    public SqlBuilder notLikeRight(Object value) {
        handler.notLikeRight(sb, value, NORMAL);
        return this;
    }

    public SqlBuilder notLikeRight() {
        handler.notLikeRight(sb, null, PLACEHOLDER);
        return this;
    }

    public SqlBuilder regexp(Object value, ValueType type) {
        handler.regexp(sb, value, type);
        return this;
    }

    public SqlBuilder regexp(Object value) {
        handler.regexp(sb, value, NORMAL);
        return this;
    }

    public SqlBuilder regexp() {
        handler.regexp(sb, null, PLACEHOLDER);
        return this;
    }

    public SqlBuilder notRegexp(Object value, ValueType type) {
        handler.notRegexp(sb, value, type);
        return this;
    }

    public SqlBuilder notRegexp(Object value) {
        handler.notRegexp(sb, value, NORMAL);
        return this;
    }

    public SqlBuilder notRegexp() {
        handler.notRegexp(sb, null, PLACEHOLDER);
        return this;
    }

    /**
     * Padded with spaces on both sides, so append("a=1").and().append("b=2") yields a=1 AND b=2
     * without extra space() calls.
     */
    public SqlBuilder and() {
        sb.append(" AND ");
        return this;
    }

    public SqlBuilder or() {
        sb.append(" OR ");
        return this;
    }

    public SqlBuilder space() {
        sb.append(' ');
        return this;
    }

    /**
     * begin() and close() append bare brackets; nothing tracks nesting, so the caller must pair
     * them.
     */
    public SqlBuilder begin() {
        sb.append('(');
        return this;
    }

    public SqlBuilder close() {
        sb.append(')');
        return this;
    }

    /**
     * Appends a bare comma with no following space; add space() if one is wanted.
     */
    public SqlBuilder comma() {
        sb.append(',');
        return this;
    }

    public SqlBuilder dot() {
        sb.append('.');
        return this;
    }

    /**
     * plus() and minus() write single characters, e.g. append("n").plus().append(1) gives n+1.
     */
    public SqlBuilder plus() {
        sb.append('+');
        return this;
    }

    public SqlBuilder minus() {
        sb.append('-');
        return this;
    }
}
