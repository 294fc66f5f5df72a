/*
 * Binds one CatchItemEntity to a parameterised INSERT OR REPLACE into catch_items, the statement
 * behind TripDao.insertCatchItems. Parameter positions 1 to 11 must follow the column list in
 * createQuery exactly. A row that already holds the same key is replaced instead of raising a
 * conflict error.
 */
package sl.fisheries.collector.data.local

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

public class CatchItemInsertAdapter internal constructor() : EntityInsertAdapter<CatchItemEntity>() {
  /**
   * nullif(?, 0) stores an id of 0 as NULL, so a new item whose id is still 0 does not collide on
   * key 0; the database supplies the key instead.
   */
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `catch_items` (`id`,`tripClientRecordId`,`speciesId`,`speciesName`,`speciesLocalName`,`speciesScientificName`,`weightKg`,`fishCount`,`clientItemId`,`avgLengthCm`,`pricePerKg`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: CatchItemEntity) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.tripClientRecordId)
    statement.bindLong(3, entity.speciesId)
    statement.bindText(4, entity.speciesName)
    // Nullable fields are bound as SQL NULL explicitly, and the same pattern repeats for positions
    // 6, 8, 9 and 10.
    val _tmpSpeciesLocalName: String? = entity.speciesLocalName
    if (_tmpSpeciesLocalName == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpSpeciesLocalName)
    }
    val _tmpSpeciesScientificName: String? = entity.speciesScientificName
    if (_tmpSpeciesScientificName == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpSpeciesScientificName)
    }
    statement.bindDouble(7, entity.weightKg)
    val _tmpFishCount: Int? = entity.fishCount
    if (_tmpFishCount == null) {
      statement.bindNull(8)
    } else {
      statement.bindLong(8, _tmpFishCount.toLong())
    }
    val _tmpClientItemId: String? = entity.clientItemId
    if (_tmpClientItemId == null) {
      statement.bindNull(9)
    } else {
      statement.bindText(9, _tmpClientItemId)
    }
    val _tmpAvgLengthCm: Double? = entity.avgLengthCm
    if (_tmpAvgLengthCm == null) {
      statement.bindNull(10)
    } else {
      statement.bindDouble(10, _tmpAvgLengthCm)
    }
    statement.bindDouble(11, entity.pricePerKg)
  }
}
