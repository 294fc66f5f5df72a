/*
 * Reference rows are written through six insert adapters that bind one entity per row into an
 * INSERT OR REPLACE statement. Reads go through two helpers: queryList runs a query once, and
 * observeList wraps the same query in a Flow that Room runs again whenever the named table
 * changes. Both helpers hand each result row to a per-entity reader that looks columns up by name.
 * The replace methods run ReferenceDao's own body inside one transaction, and the clear, update
 * and delete statements go through execute. Every method runs on the single __db given to the
 * constructor.
 */
package sl.fisheries.collector.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements ReferenceDao over the ref_ tables that AppDatabase_Impl creates, with the queries that
 * ReferenceDao declares. Gear has no scope columns, so observeGearFor matches every gear that is not
 * withdrawn.
 */
@Suppress(names = ["RedundantVisibilityModifier", "RedundantUnitReturnType", "LocalVariableName", "UNCHECKED_CAST"])
public class ReferenceDao_Impl(
  __db: RoomDatabase,
) : ReferenceDao {
  /**
   * The only shared state: every query, insert and transaction in this class goes through this
   * database.
   */
  private val __db: RoomDatabase = __db

  /**
   * With OR REPLACE, a row whose id already exists overwrites the stored one instead of failing.
   * If the same id appears twice in one list, the later row is the one kept.
   */
  private val __insertAdapterOfRegionEntity: EntityInsertAdapter<RegionEntity> =
      object : EntityInsertAdapter<RegionEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `ref_regions` (`id`,`name`,`code`) VALUES (?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: RegionEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.name)
      // A null code is stored as SQL NULL, and readRegion turns it back into null.
      statement.bindTextOrNull(3, entity.code)
    }
  }

  private val __insertAdapterOfDistrictEntity: EntityInsertAdapter<DistrictEntity> =
      object : EntityInsertAdapter<DistrictEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `ref_districts` (`id`,`regionId`,`name`,`code`) VALUES (?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: DistrictEntity) {
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.regionId)
      statement.bindText(3, entity.name)
      statement.bindTextOrNull(4, entity.code)
    }
  }

  private val __insertAdapterOfLandingSiteEntity: EntityInsertAdapter<LandingSiteEntity> =
      object : EntityInsertAdapter<LandingSiteEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `ref_landing_sites` (`id`,`name`,`code`,`region`,`district`,`latitude`,`longitude`) VALUES (?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: LandingSiteEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.code)
      statement.bindTextOrNull(4, entity.region)
      statement.bindTextOrNull(5, entity.district)
      statement.bindDoubleOrNull(6, entity.latitude)
      statement.bindDoubleOrNull(7, entity.longitude)
    }
  }

  private val __insertAdapterOfBoatEntity: EntityInsertAdapter<BoatEntity> =
      object : EntityInsertAdapter<BoatEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `ref_boats` (`id`,`boatCode`,`registrationNumber`,`landingSiteId`,`boatType`,`lengthMeters`,`beamMeters`,`engineType`,`engineHp`,`ownerName`,`status`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: BoatEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.boatCode)
      statement.bindTextOrNull(3, entity.registrationNumber)
      statement.bindLong(4, entity.landingSiteId)
      statement.bindText(5, entity.boatType)
      statement.bindDoubleOrNull(6, entity.lengthMeters)
      statement.bindDoubleOrNull(7, entity.beamMeters)
      statement.bindText(8, entity.engineType)
      val _tmpEngineHp: Int? = entity.engineHp
      // SQLite binds integers as Long, so the Int is widened here. readBoat narrows it back with
      // toInt.
      if (_tmpEngineHp == null) statement.bindNull(9) else statement.bindLong(9, _tmpEngineHp.toLong())
      statement.bindTextOrNull(10, entity.ownerName)
      statement.bindText(11, entity.status)
    }
  }

  private val __insertAdapterOfSpeciesEntity: EntityInsertAdapter<SpeciesEntity> =
      object : EntityInsertAdapter<SpeciesEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `ref_species` (`id`,`commonName`,`localName`,`scientificName`,`averagePricePerKg`) VALUES (?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: SpeciesEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.commonName)
      statement.bindTextOrNull(3, entity.localName)
      statement.bindTextOrNull(4, entity.scientificName)
      statement.bindDoubleOrNull(5, entity.averagePricePerKg)
    }
  }

  private val __insertAdapterOfGearEntity: EntityInsertAdapter<GearEntity> =
      object : EntityInsertAdapter<GearEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `ref_gear` (`id`,`name`,`withdrawn`) VALUES (?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: GearEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.name)
      // The Boolean is stored as 1 or 0. readGear treats any non-zero value as true, and
      // observeGear filters on withdrawn = 0.
      statement.bindLong(3, if (entity.withdrawn) 1L else 0L)
    }
  }

  /**
   * createFlow is given "ref_regions", so the list is queried again and re-emitted after each
   * write to that table.
   */
  public override fun observeRegions(): Flow<List<RegionEntity>> =
      observeList("SELECT * FROM ref_regions ORDER BY name", "ref_regions", ::readRegion)

  /**
   * There is no ORDER BY here, so the query does not fix the row order, unlike observeRegions.
   */
  public override suspend fun regions(): List<RegionEntity> =
      queryList("SELECT * FROM ref_regions", ::readRegion)

  /**
   * The lambda binds regionId to the single ? placeholder before the statement is stepped.
   */
  public override fun observeDistricts(regionId: Long): Flow<List<DistrictEntity>> =
      observeList("SELECT * FROM ref_districts WHERE regionId = ? ORDER BY name", "ref_districts",
          ::readDistrict) { it.bindLong(1, regionId) }

  public override suspend fun districtsIn(regionId: Long): List<DistrictEntity> =
      queryList("SELECT * FROM ref_districts WHERE regionId = ? ORDER BY name", ::readDistrict) {
        it.bindLong(1, regionId)
      }

  public override suspend fun allDistricts(): List<DistrictEntity> =
      queryList("SELECT * FROM ref_districts", ::readDistrict)

  public override fun observeSites(): Flow<List<LandingSiteEntity>> =
      observeList("SELECT * FROM ref_landing_sites ORDER BY name", "ref_landing_sites",
          ::readLandingSite)

  /**
   * Only boats whose status is exactly the text 'active' are returned, and the query sets no
   * order.
   */
  public override fun observeBoats(siteId: Long): Flow<List<BoatEntity>> =
      observeList("SELECT * FROM ref_boats WHERE landingSiteId = ? AND status = 'active'",
          "ref_boats", ::readBoat) { it.bindLong(1, siteId) }

  public override fun observeGear(): Flow<List<GearEntity>> =
      observeList("SELECT * FROM ref_gear WHERE withdrawn = 0 ORDER BY name", "ref_gear", ::readGear)

  public override fun observeSpecies(): Flow<List<SpeciesEntity>> =
      observeList("SELECT * FROM ref_species ORDER BY commonName", "ref_species", ::readSpecies)

  /**
   * Withdrawn gear is found here too, since there is no withdrawn filter. An unknown id gives an
   * empty list, and firstOrNull turns that into null.
   */
  public override suspend fun gearById(id: Long): GearEntity? =
      queryList("SELECT * FROM ref_gear WHERE id = ?", ::readGear) { it.bindLong(1, id) }.firstOrNull()

  /**
   * Only ref_gear is watched, so the list is re-emitted after gear writes and not after site or
   * district changes.
   */
  public override fun observeGearFor(siteId: Long, districtId: Long): Flow<List<GearEntity>> =
      observeList("SELECT DISTINCT * FROM ref_gear WHERE withdrawn = 0", "ref_gear", ::readGear)

  /**
   * Each clear method is a single write statement run through execute.
   */
  public override suspend fun clearRegions(): Unit = execute("DELETE FROM ref_regions")

  public override suspend fun clearDistricts(): Unit = execute("DELETE FROM ref_districts")

  public override suspend fun clearSites(): Unit = execute("DELETE FROM ref_landing_sites")

  public override suspend fun clearBoats(): Unit = execute("DELETE FROM ref_boats")

  public override suspend fun clearSpecies(): Unit = execute("DELETE FROM ref_species")

  /**
   * The body of ReferenceDao's own method runs inside one transaction, so its statements commit
   * together or roll back together on failure.
   */
  public override suspend fun replaceRegions(rows: List<RegionEntity>): Unit =
      performInTransactionSuspending(__db) { super@ReferenceDao_Impl.replaceRegions(rows) }

  public override suspend fun replaceDistricts(rows: List<DistrictEntity>): Unit =
      performInTransactionSuspending(__db) { super@ReferenceDao_Impl.replaceDistricts(rows) }

  public override suspend fun replaceSites(rows: List<LandingSiteEntity>): Unit =
      performInTransactionSuspending(__db) { super@ReferenceDao_Impl.replaceSites(rows) }

  public override suspend fun replaceBoats(rows: List<BoatEntity>): Unit =
      performInTransactionSuspending(__db) { super@ReferenceDao_Impl.replaceBoats(rows) }

  public override suspend fun replaceSpecies(rows: List<SpeciesEntity>): Unit =
      performInTransactionSuspending(__db) { super@ReferenceDao_Impl.replaceSpecies(rows) }

  public override suspend fun replaceGear(rows: List<GearEntity>): Unit =
      performInTransactionSuspending(__db) { super@ReferenceDao_Impl.replaceGear(rows) }

  /**
   * The arguments ask for a writable connection inside a transaction, so a batch is stored whole
   * or not at all. An empty list writes nothing.
   */
  public override suspend fun insertRegions(rows: List<RegionEntity>): Unit =
      performSuspending(__db, false, true) { __insertAdapterOfRegionEntity.insert(it, rows) }

  public override suspend fun insertDistricts(rows: List<DistrictEntity>): Unit =
      performSuspending(__db, false, true) { __insertAdapterOfDistrictEntity.insert(it, rows) }

  public override suspend fun insertSites(rows: List<LandingSiteEntity>): Unit =
      performSuspending(__db, false, true) { __insertAdapterOfLandingSiteEntity.insert(it, rows) }

  public override suspend fun insertBoats(rows: List<BoatEntity>): Unit =
      performSuspending(__db, false, true) { __insertAdapterOfBoatEntity.insert(it, rows) }

  public override suspend fun insertSpecies(rows: List<SpeciesEntity>): Unit =
      performSuspending(__db, false, true) { __insertAdapterOfSpeciesEntity.insert(it, rows) }

  public override suspend fun insertGear(rows: List<GearEntity>): Unit =
      performSuspending(__db, false, true) { __insertAdapterOfGearEntity.insert(it, rows) }

  /**
   * This marks every gear row withdrawn, including gear still referenced by trips.
   */
  public override suspend fun markAllGearWithdrawn(): Unit = execute("UPDATE ref_gear SET withdrawn = 1")

  /**
   * The IS NOT NULL filters keep NULL out of the subquery. If a NULL were in a NOT IN list the
   * test would be unknown for every row, and nothing would be deleted. Gear referenced as either
   * primary or secondary gear on any trip is kept.
   */
  public override suspend fun clearUnusedGear(): Unit = execute(
      "DELETE FROM ref_gear WHERE id NOT IN (" +
          "SELECT primaryGearId FROM trips WHERE primaryGearId IS NOT NULL " +
          "UNION SELECT secondaryGearId FROM trips WHERE secondaryGearId IS NOT NULL)")

  /**
   * One step() is enough for a write statement, and the statement is closed by use even if
   * stepping throws.
   */
  private suspend fun execute(_sql: String): Unit = performSuspending(__db, false, true) { _connection ->
    _connection.prepare(_sql).use { _stmt -> _stmt.step() }
  }

  /**
   * The block runs with no transaction, once when collection starts and again after each change to
   * _table. _bind runs before stepping, so parameters are set on every run.
   */
  private fun <T> observeList(
    _sql: String,
    _table: String,
    _read: (SQLiteStatement) -> T,
    _bind: (SQLiteStatement) -> Unit = {},
  ): Flow<List<T>> = createFlow(__db, false, arrayOf(_table)) { _connection ->
    _connection.prepare(_sql).use { _stmt -> _bind(_stmt); readAll(_stmt, _read) }
  }

  /**
   * A read-only connection with no transaction, for one-shot reads.
   */
  private suspend fun <T> queryList(
    _sql: String,
    _read: (SQLiteStatement) -> T,
    _bind: (SQLiteStatement) -> Unit = {},
  ): List<T> = performSuspending(__db, true, false) { _connection ->
    _connection.prepare(_sql).use { _stmt -> _bind(_stmt); readAll(_stmt, _read) }
  }

  /**
   * Collects rows until step() returns false. A query with no matches gives an empty list, never
   * null.
   */
  private fun <T> readAll(_stmt: SQLiteStatement, _read: (SQLiteStatement) -> T): List<T> {
    val _result: MutableList<T> = mutableListOf()
    while (_stmt.step()) _result.add(_read(_stmt))
    return _result
  }

  /**
   * Columns are found by name, so the column order of SELECT * does not matter, but a missing
   * column throws.
   */
  private fun readRegion(_stmt: SQLiteStatement): RegionEntity = RegionEntity(
      id = _stmt.getLong(getColumnIndexOrThrow(_stmt, "id")),
      name = _stmt.getText(getColumnIndexOrThrow(_stmt, "name")),
      code = _stmt.textOrNull("code"))

  private fun readDistrict(_stmt: SQLiteStatement): DistrictEntity = DistrictEntity(
      id = _stmt.getLong(getColumnIndexOrThrow(_stmt, "id")),
      regionId = _stmt.getLong(getColumnIndexOrThrow(_stmt, "regionId")),
      name = _stmt.getText(getColumnIndexOrThrow(_stmt, "name")),
      code = _stmt.textOrNull("code"))

  private fun readLandingSite(_stmt: SQLiteStatement): LandingSiteEntity = LandingSiteEntity(
      id = _stmt.getLong(getColumnIndexOrThrow(_stmt, "id")),
      name = _stmt.getText(getColumnIndexOrThrow(_stmt, "name")),
      code = _stmt.getText(getColumnIndexOrThrow(_stmt, "code")),
      region = _stmt.textOrNull("region"),
      district = _stmt.textOrNull("district"),
      latitude = _stmt.doubleOrNull("latitude"),
      longitude = _stmt.doubleOrNull("longitude"))

  /**
   * engineHp is read as Long and narrowed with toInt. A stored value outside the Int range would
   * wrap around.
   */
  private fun readBoat(_stmt: SQLiteStatement): BoatEntity = BoatEntity(
      id = _stmt.getLong(getColumnIndexOrThrow(_stmt, "id")),
      boatCode = _stmt.getText(getColumnIndexOrThrow(_stmt, "boatCode")),
      registrationNumber = _stmt.textOrNull("registrationNumber"),
      landingSiteId = _stmt.getLong(getColumnIndexOrThrow(_stmt, "landingSiteId")),
      boatType = _stmt.getText(getColumnIndexOrThrow(_stmt, "boatType")),
      lengthMeters = _stmt.doubleOrNull("lengthMeters"),
      beamMeters = _stmt.doubleOrNull("beamMeters"),
      engineType = _stmt.getText(getColumnIndexOrThrow(_stmt, "engineType")),
      engineHp = getColumnIndexOrThrow(_stmt, "engineHp").let { if (_stmt.isNull(it)) null else _stmt.getLong(it).toInt() },
      ownerName = _stmt.textOrNull("ownerName"),
      status = _stmt.getText(getColumnIndexOrThrow(_stmt, "status")))

  private fun readSpecies(_stmt: SQLiteStatement): SpeciesEntity = SpeciesEntity(
      id = _stmt.getLong(getColumnIndexOrThrow(_stmt, "id")),
      commonName = _stmt.getText(getColumnIndexOrThrow(_stmt, "commonName")),
      localName = _stmt.textOrNull("localName"),
      scientificName = _stmt.textOrNull("scientificName"),
      averagePricePerKg = _stmt.doubleOrNull("averagePricePerKg"))

  /**
   * Any non-zero stored value reads as withdrawn, for example 1 gives true and 0 gives false.
   */
  private fun readGear(_stmt: SQLiteStatement): GearEntity = GearEntity(
      id = _stmt.getLong(getColumnIndexOrThrow(_stmt, "id")),
      name = _stmt.getText(getColumnIndexOrThrow(_stmt, "name")),
      withdrawn = _stmt.getLong(getColumnIndexOrThrow(_stmt, "withdrawn")) != 0L)

  /**
   * The column is checked for NULL before getText is called, so nullable text columns come back as
   * Kotlin null.
   */
  private fun SQLiteStatement.textOrNull(_column: String): String? =
      getColumnIndexOrThrow(this, _column).let { if (isNull(it)) null else getText(it) }

  private fun SQLiteStatement.doubleOrNull(_column: String): Double? =
      getColumnIndexOrThrow(this, _column).let { if (isNull(it)) null else getDouble(it) }

  /**
   * This is the write-side counterpart of textOrNull. bindDoubleOrNull below does the same for
   * doubles.
   */
  private fun SQLiteStatement.bindTextOrNull(_index: Int, _value: String?) {
    if (_value == null) bindNull(_index) else bindText(_index, _value)
  }

  private fun SQLiteStatement.bindDoubleOrNull(_index: Int, _value: Double?) {
    if (_value == null) bindNull(_index) else bindDouble(_index, _value)
  }

  public companion object {
    /**
     * The list is empty because every column maps directly to Long, Double or String, so no type
     * converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
