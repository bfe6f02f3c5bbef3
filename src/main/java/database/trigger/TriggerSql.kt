/*
 * Builds a SQLite "create trigger if not exists" statement from a name, a table, an optional
 * condition, a body, a before-or-after timing and an operation code. buildSql returns null when
 * any required part is empty or the code is not INSERT, UPDATE or DELETE.
 */
package database.trigger

import android.text.TextUtils

class TriggerSql (val mName: String, val mTableName: String, val mWhen: String, val mDoSql: String, val isAfter: Boolean,
                  @JvmField
                  val mOperationType: Int) {
    companion object {
        const val INSERT = 0
        const val UPDATE = 1
        const val DELETE = 2
    }


    /**
     * For example, name "t", table "x", an empty condition, body "delete from y", after, DELETE
     * gives "create trigger if not exists t after delete on x for each row begin delete from y;
     * end;".
     */
    fun buildSql(): String? {
        if (TextUtils.isEmpty(mName) || TextUtils.isEmpty(mTableName) || TextUtils.isEmpty(mDoSql)) {
            return null
        }
        val operationPrefix = operationPrefix(mOperationType)
        if (TextUtils.isEmpty(operationPrefix)) {
            return null
        }
        val sqlBuilder = StringBuilder()
        sqlBuilder.append("create trigger if not exists ")
        sqlBuilder.append(mName)
        sqlBuilder.append(if (isAfter) " after " else " before ")
        sqlBuilder.append(operationPrefix)
        sqlBuilder.append(mTableName)
        sqlBuilder.append(" for each row")
        if (!TextUtils.isEmpty(mWhen)) {
            sqlBuilder.append(" ").append(mWhen)
        }
        sqlBuilder.append(" begin ").append(mDoSql)
        sqlBuilder.append("; end;")
        return sqlBuilder.toString()
    }

    /**
     * Each prefix keeps a trailing space so the table name can be appended directly. Any other
     * code returns null.
     */
    fun operationPrefix(operationType: Int): String? {
        when (operationType) {
            INSERT -> return "insert on "
            UPDATE -> return "update on "
            DELETE -> return "delete on "
        }
        return null
    }
}
