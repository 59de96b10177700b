package kd.bos.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.h2.jdbcx.JdbcDataSource;

import kd.bos.exception.KDBizException;

/**
 * Stand-in for the host platform's database access: every route leads to one H2 database in
 * memory, opened on first use. The setting fsa.db.url names another H2 database.
 */
public class DB {

    private static final JdbcDataSource DATA_SOURCE = new JdbcDataSource();

    static {
        DATA_SOURCE.setURL(System.getProperty("fsa.db.url", "jdbc:h2:mem:fsa;DB_CLOSE_DELAY=-1"));
    }

    private DB() {
    }

    public static int update(DBRoute route, String sql) {
        return update(route, sql, new Object[0]);
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        try (Connection conn = DATA_SOURCE.getConnection(); PreparedStatement ps = prepare(conn, sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new KDBizException("SQL failed: " + sql + ": " + e.getMessage());
        }
    }

    public static boolean execute(DBRoute route, String sql) {
        return execute(route, sql, new Object[0]);
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        try (Connection conn = DATA_SOURCE.getConnection(); PreparedStatement ps = prepare(conn, sql, params)) {
            return ps.execute();
        } catch (SQLException e) {
            throw new KDBizException("SQL failed: " + sql + ": " + e.getMessage());
        }
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection conn = DATA_SOURCE.getConnection(); PreparedStatement ps = prepare(conn, sql, params);
             ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (SQLException e) {
            throw new KDBizException("SQL failed: " + sql + ": " + e.getMessage());
        }
    }

    /** Runs one statement for each row of parameters, in one transaction. */
    public static int[] executeBatch(DBRoute route, String sql, java.util.List<Object[]> paramsList) {
        try (Connection conn = DATA_SOURCE.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            conn.setAutoCommit(false);
            for (Object[] params : paramsList) {
                for (int i = 0; i < params.length; i++) {
                    ps.setObject(i + 1, params[i]);
                }
                ps.addBatch();
            }
            int[] counts = ps.executeBatch();
            conn.commit();
            return counts;
        } catch (SQLException e) {
            throw new KDBizException("SQL failed: " + sql + ": " + e.getMessage());
        }
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }
}
