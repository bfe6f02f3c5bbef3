/*
 * Robolectric tests for the annotation-driven table mapping. HostNote and HostNoteV2 describe the
 * same host_note table at schema versions 1 and 2, and each test drives a DbHelper through
 * inserts, queries, updates, deletes, a transaction, a raw trigger and an upgrade, checking how
 * fields map to columns.
 */
package app.db

import android.content.ContentValues
import app.query.QueryParams
import com.heytap.baselib.database.annotation.DbEntity
import com.heytap.baselib.database.annotation.DbField
import com.heytap.baselib.database.annotation.Index
import database.trigger.TriggerSql
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Version 1 of the table. The count property is stored in a column named hits, so raw SQL and
 * ContentValues must use hits rather than count.
 */
@DbEntity(tableName = "host_note", indices = [Index(name = "idx_note_host", value = ["host"])])
class HostNote(
    @field:DbField var host: String = "",
    @field:DbField(name = "hits") var count: Int? = null,
    @field:DbField var tags: List<String>? = null,
) {
    var _id: Long = 0
}

/**
 * Maps onto the same table as HostNote. Because note is marked as added in version 2, reopening
 * the file at version 2 is expected to add it as a nullable column.
 */
@DbEntity(tableName = "host_note")
class HostNoteV2(
    @field:DbField var host: String = "",
    @field:DbField(addedVersion = 2) var note: String? = null,
)

@RunWith(RobolectricTestRunner::class)
class OrmTest {
    private val db = DbHelper(RuntimeEnvironment.getApplication(), DatabaseConfig("orm_test.db", 1, arrayOf(HostNote::class.java)))

    @Test
    fun entitiesGoInAndComeBackWithTheirBoxedAndListFields() {
        db.insertAll(listOf(HostNote("a.com", 3, listOf("x", "y")), HostNote("b.com")), DbOperations.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
        val notes = db.queryEntities(QueryParams(selection = "host = ?", selectionArgs = arrayOf("a.com")), HostNote::class.java)!!
        assertEquals(3, notes.single().count)
        assertEquals(listOf("x", "y"), notes.single().tags)
        assertEquals(2, db.count(HostNote::class.java))

        // update returns the number of changed rows. The key is the column name hits, not the
        // property name.
        assertEquals(1, db.update(ContentValues().apply { put("hits", 5) }, "host = 'b.com'", HostNote::class.java))
        assertEquals(5, db.queryEntities(QueryParams(selection = "host = 'b.com'"), HostNote::class.java)!!.single().count)
        assertEquals(1, db.deleteWhere("host = 'a.com'", HostNote::class.java))
        assertEquals(1, db.count(HostNote::class.java))
    }

    @Test
    fun aTransactionKeepsItsWorkOnlyWhenItSucceeds() {
        // Returning false from run rolls back the insert made inside it, so no row survives.
        db.runTransaction(object : DbTransaction {
            override fun run(db: DbOperations): Boolean {
                db.insertAll(listOf(HostNote("c.com")), DbOperations.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
                return false
            }
        })
        // queryEntities yields null, not an empty list, when no row matches.
        assertNull(db.queryEntities(QueryParams(), HostNote::class.java))
    }

    @Test
    fun aTriggerWithAConditionFiresOnlyForMatchingRows() {
        // After an insert whose new hits exceeds 9, the trigger rewrites hits to 9. d.com with 12
        // becomes 9, e.com with 4 is left alone, and ordering by host gives [9, 4].
        db.execSql(TriggerSql("cap_hits", "host_note", "when new.hits > 9", "update host_note set hits = 9 where _id = new._id", true, TriggerSql.INSERT).buildSql()!!)
        db.insertAll(listOf(HostNote("d.com", 12), HostNote("e.com", 4)), DbOperations.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
        assertEquals(listOf(9, 4), db.queryEntities(QueryParams(orderBy = "host"), HostNote::class.java)!!.map { it.count })
    }

    @Test
    fun anUpgradeAddsANullableColumnThatTakesNullsAndRepeats() {
        db.insertAll(listOf(HostNote("f.com")), DbOperations.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
        db.close()
        val upgraded = DbHelper(RuntimeEnvironment.getApplication(), DatabaseConfig("orm_test.db", 2, arrayOf(HostNoteV2::class.java)))
        upgraded.insertAll(listOf(HostNoteV2("g.com"), HostNoteV2("h.com")), DbOperations.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
        // The one row written at version 1 plus two new rows with a null note gives 3.
        assertEquals(3, upgraded.count(HostNoteV2::class.java))
    }
}
