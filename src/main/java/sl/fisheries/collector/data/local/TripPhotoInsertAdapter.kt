/*
 * Binds one TripPhotoEntity to an INSERT OR IGNORE into trip_photos, matching the IGNORE strategy
 * of TripDao.insertPhoto: a row whose key already exists is left unchanged. Positions 1 to 12
 * follow the column list in createQuery.
 */
package sl.fisheries.collector.data.local

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

public class TripPhotoInsertAdapter internal constructor() : EntityInsertAdapter<TripPhotoEntity>() {
  /**
   * nullif stores an id of 0 as NULL, so a new photo gets its key from the database instead of key
   * 0.
   */
  protected override fun createQuery(): String =
      "INSERT OR IGNORE INTO `trip_photos` (`id`,`clientPhotoId`,`tripClientRecordId`,`catchItemClientId`,`localPath`,`kind`,`bytes`,`uploaded`,`serverId`,`uploadAttempts`,`lastUploadError`,`permanentlyRejected`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: TripPhotoEntity) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.clientPhotoId)
    statement.bindText(3, entity.tripClientRecordId)
    val _tmpCatchItemClientId: String? = entity.catchItemClientId
    if (_tmpCatchItemClientId == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpCatchItemClientId)
    }
    statement.bindText(5, entity.localPath)
    statement.bindText(6, entity.kind)
    statement.bindLong(7, entity.bytes)
    // Booleans are written as 1 or 0, the values that TripDao's photo queries compare uploaded and
    // permanentlyRejected against.
    val _tmp: Int = if (entity.uploaded) 1 else 0
    statement.bindLong(8, _tmp.toLong())
    val _tmpServerId: Long? = entity.serverId
    if (_tmpServerId == null) {
      statement.bindNull(9)
    } else {
      statement.bindLong(9, _tmpServerId)
    }
    statement.bindLong(10, entity.uploadAttempts.toLong())
    val _tmpLastUploadError: String? = entity.lastUploadError
    if (_tmpLastUploadError == null) {
      statement.bindNull(11)
    } else {
      statement.bindText(11, _tmpLastUploadError)
    }
    val _tmp_1: Int = if (entity.permanentlyRejected) 1 else 0
    statement.bindLong(12, _tmp_1.toLong())
  }
}
