/*
 * Converts LocalState to and from its constant name, so Room stores it as text.
 */
package sl.fisheries.collector.data.local

import androidx.room.TypeConverter

/** Room type converters for [LocalState]. */
class Converters {
    /**
     * valueOf throws on a stored name matching no constant, so renaming constants breaks old rows.
     */
    @TypeConverter
    fun toState(value: String): LocalState = LocalState.valueOf(value)

    @TypeConverter
    fun fromState(state: LocalState): String = state.name
}
