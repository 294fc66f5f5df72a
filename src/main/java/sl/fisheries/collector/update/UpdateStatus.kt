/*
 * Four possible results of an update check; Available and Required carry the release record.
 */
package sl.fisheries.collector.update

sealed interface UpdateStatus {
    data object Unknown : UpdateStatus

    data object UpToDate : UpdateStatus

    data class Available(val release: ReleaseInfo) : UpdateStatus

    data class Required(val release: ReleaseInfo) : UpdateStatus
}
