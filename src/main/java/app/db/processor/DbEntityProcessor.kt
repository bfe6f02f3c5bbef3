package app.db.processor

import app.config.Logger
import app.schema.TableInfo
import com.heytap.baselib.database.annotation.DbEntity

class DbEntityProcessor {

  // Builds the table info from the class's @DbEntity annotation; null if absent or on failure
  fun readEntityInfo(clazz: Class<*>): TableInfo? {
    try {
      val ann = clazz.getAnnotation(DbEntity::class.java) ?: return null
      val model = TableInfo()
      model.version = ann.addedVersion
      model.name = ann.tableName
      model.indexes = ann.indices

      return model
    } catch (tr: Throwable) {
      // Any Throwable, errors included, is logged and turned into null, so callers never see an
      // exception from here.
      Logger.error(TAG, "", tr)
    }
    return null
  }

  companion object {
    const val TAG = "DbEntityProcessor"
  }
}
