/*
 * Implements OrmService with plain JDBC against in-memory H2 databases, one per datasource name,
 * cached in a static map. Each query, update and batch goes through jdbc. Outside a transaction,
 * jdbc opens and closes a fresh connection per call. Inside apply, it reuses the connection stored
 * in the thread-local tx, which apply commits or rolls back and then clears. Rows are built as
 * maps keyed by column label and pass through the mapping, the sql handler, the filter and then
 * the consumer.
 */
package shz.core.orm;

import java.lang.reflect.Type;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import shz.core.Container;
import shz.core.orm.param.OrmMapConsumer;
import shz.core.orm.param.OrmMapFilter;
import shz.core.orm.param.OrmMapping;
import shz.core.structure.limiter.Limiter;
import shz.core.transaction.TransactionDefinition;

/**
 * 调用方的OrmService: JDBC执行, H2(MySQL模式)作数据库, 每个数据源一个内存库
 * <p>行以列标签为键; DATABASE_TO_UPPER=FALSE 使列标签保持原样(同MySQL)
 */
public class H2OrmService extends OrmService {
    /**
     * One service per datasource name, shared by every test in the JVM.
     */
    private static final Map<String, H2OrmService> SERVICES = new ConcurrentHashMap<>();

    private final String url;
    /**
     * Set only while apply runs on this thread.
     */
    private final ThreadLocal<Connection> tx = new ThreadLocal<>();

    private H2OrmService(String dsName) {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes.
        // Without it, each new connection would open an empty database.
        url = "jdbc:h2:mem:" + dsName + ";MODE=MySQL;DATABASE_TO_UPPER=FALSE;DB_CLOSE_DELAY=-1";
    }

    /**
     * 默认服务, 如调用方一样注册到Container
     */
    public static H2OrmService get() {
        // The Container lookup is by OrmService.class, backed by the "main" entry of SERVICES.
        return (H2OrmService) Container.get(OrmService.class, () -> SERVICES.computeIfAbsent("main", H2OrmService::new));
    }

    @Override
    protected OrmService service(String dsName) {
        return SERVICES.computeIfAbsent(dsName, H2OrmService::new);
    }

    @Override
    protected Map<String, Set<String>> tableSchemaNameMap() {
        // No table-to-schema entries are supplied.
        return Collections.emptyMap();
    }

    @FunctionalInterface
    private interface Jdbc<R> {
        R apply(Connection c) throws SQLException;
    }

    /**
     * 事务内用事务连接, 否则每次新开连接
     */
    private <R> R jdbc(Jdbc<R> fn) {
        try {
            // A transaction connection is not closed here; apply closes it.
            if (tx.get() != null) return fn.apply(tx.get());
            try (Connection c = DriverManager.getConnection(url)) {
                return fn.apply(c);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private static PreparedStatement bind(PreparedStatement ps, Object... params) throws SQLException {
        // JDBC parameter indexes start at 1.
        for (int i = 0; i < params.length; ++i) ps.setObject(i + 1, params[i]);
        return ps;
    }

    @Override
    public void query(OrmMapping mapping, Type type, Limiter limiter, OrmMapFilter mapFilter, OrmMapConsumer consumer,
                      int fetchSize, String sql, Object... params) {
        jdbc(c -> {
            try (PreparedStatement ps = bind(c.prepareStatement(sql), params); ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                // The limiter is checked before each row is fetched, so it can stop the read
                // mid-result.
                while ((limiter == null || !limiter.isLimit()) && rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= md.getColumnCount(); ++i) {
                        String label = md.getColumnLabel(i);
                        // Column labels are renamed by mapping when one is given, and values are
                        // converted by the sql handler.
                        row.put(mapping == null ? label : mapping.apply(label), getSqlHandler().valueMap(rs.getObject(i)));
                    }
                    // Rows rejected by the filter, or any row when there is no consumer, are
                    // dropped.
                    if ((mapFilter == null || mapFilter.test(row)) && consumer != null) consumer.accept(row);
                }
            }
            return null;
        });
    }

    @Override
    public int update(String sql, Object... params) {
        return jdbc(c -> {
            try (PreparedStatement ps = bind(c.prepareStatement(sql), params)) {
                return ps.executeUpdate();
            }
        });
    }

    @Override
    public int delete(String sql, Object... args) {
        return update(sql, args);
    }

    @Override
    public int count(String sql, Object... args) {
        return jdbc(c -> {
            try (PreparedStatement ps = bind(c.prepareStatement(sql), args); ResultSet rs = ps.executeQuery()) {
                // An empty result counts as 0.
                return rs.next() ? rs.getInt(1) : 0;
            }
        });
    }

    @Override
    public <T> T apply(Supplier<? extends T> supplier, TransactionDefinition td) {
        // A nested call joins the outer transaction; td is not consulted.
        if (tx.get() != null) return supplier.get();
        try (Connection c = DriverManager.getConnection(url)) {
            c.setAutoCommit(false);
            tx.set(c);
            try {
                T t = supplier.get();
                c.commit();
                return t;
            } catch (RuntimeException e) {
                // Only RuntimeExceptions from the supplier trigger a rollback before the exception
                // is rethrown.
                c.rollback();
                throw e;
            } finally {
                // Clearing tx in finally stops later calls on this thread from reusing the closed
                // connection.
                tx.remove();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int[] executeBatch(int batchSize, String sql, List<Object[]> paramValues) {
        return jdbc(c -> {
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                // All parameter rows go into one batch.
                for (Object[] params : paramValues) bind(ps, params).addBatch();
                return ps.executeBatch();
            }
        });
    }

    @Override
    public int[] executeBatch(int batchSize, String... sqls) {
        return jdbc(c -> {
            try (Statement st = c.createStatement()) {
                for (String sql : sqls) st.addBatch(sql);
                return st.executeBatch();
            }
        });
    }

    @Override
    protected int insert(Consumer<Object> idSetter, String sql, Object... paramValues) {
        return jdbc(c -> {
            try (PreparedStatement ps = bind(c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS), paramValues)) {
                int row = ps.executeUpdate();
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    // Only the first generated key is passed to idSetter.
                    if (keys.next()) idSetter.accept(keys.getObject(1));
                }
                return row;
            }
        });
    }

    @Override
    protected int[] batchInsert(BiConsumer<Integer, Object> idSetter, int batchSize, String sql, List<Object[]> paramValues) {
        return jdbc(c -> {
            try (PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
                for (Object[] params : paramValues) bind(ps, params).addBatch();
                int[] rows = ps.executeBatch();
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    // Keys are handed to idSetter by position i, in the order the driver returns
                    // them.
                    for (int i = 0; keys.next(); ++i) idSetter.accept(i, keys.getObject(1));
                }
                return rows;
            }
        });
    }
}
