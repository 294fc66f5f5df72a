package sl.fisheries.collector.ui.record

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [RecordTripViewModel.captureGps], used by the GPS card. */
internal class RecordTripScreenGpsCardCaptureFunction(
    boundReceiver: @JvmSuppressWildcards Any?,
) : FunctionReferenceImpl(
    0,
    boundReceiver,
    RecordTripViewModel::class.java,
    "captureGps",
    "captureGps()V",
    0,
), () -> @JvmSuppressWildcards Any? {
    /**
     * Casts the bound receiver back to the view model; any other receiver type throws
     * ClassCastException.
     */
    @JvmSuppressWildcards
    override operator fun invoke() {
        (receiver as RecordTripViewModel).captureGps()
    }
}
