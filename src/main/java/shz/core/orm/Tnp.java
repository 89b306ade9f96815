/*
 * Holds a schema name and a table name as a mutable, chainable pair that is compared and hashed by
 * both values.
 */
package shz.core.orm;

import java.util.Objects;

/**
 * Table name pair
 */
public final class Tnp {
    /**
     * Both names are null here, so NULL equals any fresh Tnp from of().
     */
    static final Tnp NULL = new Tnp();

    /**
     * 库名
     */
    public String tableSchema;
    /**
     * 表名
     */
    public String tableName;

    public static Tnp of() {
        return new Tnp();
    }

    /**
     * 设置库名
     *
     * @param tableSchema 库名
     * @return this
     */
    public Tnp tableSchema(String tableSchema) {
        // Returns this so calls chain, as in Tnp.of().tableSchema(s).tableName(t).
        this.tableSchema = tableSchema;
        return this;
    }

    /**
     * 设置表名
     *
     * @param tableName 表名
     * @return this
     */
    public Tnp tableName(String tableName) {
        this.tableName = tableName;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Tnp tnp = (Tnp) o;
        // Null-safe on both fields, so two Tnps without a schema but with the same table are
        // equal.
        return Objects.equals(tableSchema, tnp.tableSchema) && Objects.equals(tableName, tnp.tableName);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares.
        return Objects.hash(tableSchema, tableName);
    }
}
