/* Stand-in for androidx.sqlite (not served here): what the ORM calls, handed on to android.database.sqlite. */
package androidx.sqlite.db;

public class SupportSQLiteQuery {
    final String sql;
    final Object[] args;

    SupportSQLiteQuery(String sql, Object[] args) {
        this.sql = sql;
        this.args = args;
    }

    public String getSql() {
        return sql;
    }
}
