/* Stand-in for androidx.sqlite (not served here): what the ORM calls, handed on to android.database.sqlite. */
package androidx.sqlite.db;

import android.database.sqlite.SQLiteQueryBuilder;

public class SupportSQLiteQueryBuilder {
    private final String table;
    private boolean distinct;
    private String[] columns;
    private String selection;
    private Object[] selectionArgs;
    private String groupBy;
    private String having;
    private String orderBy;
    private String limit;

    private SupportSQLiteQueryBuilder(String table) {
        this.table = table;
    }

    public static SupportSQLiteQueryBuilder builder(String table) {
        return new SupportSQLiteQueryBuilder(table);
    }

    public SupportSQLiteQueryBuilder distinct() {
        distinct = true;
        return this;
    }

    public SupportSQLiteQueryBuilder columns(String[] columns) {
        this.columns = columns;
        return this;
    }

    public SupportSQLiteQueryBuilder selection(String selection, Object[] selectionArgs) {
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        return this;
    }

    public SupportSQLiteQueryBuilder groupBy(String groupBy) {
        this.groupBy = groupBy;
        return this;
    }

    public SupportSQLiteQueryBuilder having(String having) {
        this.having = having;
        return this;
    }

    public SupportSQLiteQueryBuilder orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /**
     * Unlike androidx, which rejects a malformed limit here, this stub stores any string; the
     * framework's buildQueryString then throws IllegalArgumentException for it in create().
     */
    public SupportSQLiteQueryBuilder limit(String limit) {
        this.limit = limit;
        return this;
    }

    public SupportSQLiteQuery create() {
        String sql = SQLiteQueryBuilder.buildQueryString(distinct, table, columns, selection, groupBy, having, orderBy, limit);
        return new SupportSQLiteQuery(sql, selectionArgs);
    }
}
