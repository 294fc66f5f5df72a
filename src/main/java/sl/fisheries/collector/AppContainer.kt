/*
 * Builds the app's shared objects once, in dependency order, from a single application context.
 * Settings and the token store come first, the HTTP client and Retrofit API are built on them, and
 * the database and its DAOs follow. The repository, update checker, GPS capture and connectivity
 * observer are built last, because they take those earlier objects as constructor arguments. A
 * later field can only use what an earlier line has already built, so reordering them can break
 * construction.
 */
package sl.fisheries.collector

import android.content.Context
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import sl.fisheries.collector.data.AppPrefs
import sl.fisheries.collector.data.local.AppDatabase
import sl.fisheries.collector.data.remote.FisheriesApi
import sl.fisheries.collector.data.remote.TokenStore
import sl.fisheries.collector.data.repository.TripRepository
import sl.fisheries.collector.location.GpsCapture
import sl.fisheries.collector.sync.ConnectivityObserver
import sl.fisheries.collector.update.UpdateChecker

/** Builds the app's parts once and joins them; screens and workers take what they need from here. */
class AppContainer(context: Context) {
    /**
     * Only the application context is kept, so the long-lived objects below never hold on to the
     * Activity or Service that created the container.
     */
    private val appContext = context.applicationContext

    val appPrefs = AppPrefs(appContext)
    val tokenStore = TokenStore(appContext)

    /** Read once: a changed setting applies from the next start. */
    private val apiBaseUrl = appPrefs.apiBaseUrl

    /** Every request carries the signed-in enumerator's token. */
    private val http = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val token = tokenStore.token
            // The token is read on every request rather than once, so signing in or out changes
            // the header on the next call without rebuilding the client.
            val request = chain.request()
            chain.proceed(
                if (token == null) request
                else request.newBuilder().header("Authorization", "Bearer $token").build(),
            )
        }
        .build()

    /**
     * KotlinJsonAdapterFactory is added last, so it serves only as the reflective fallback when no
     * other adapter matches a type.
     */
    val api: FisheriesApi = Retrofit.Builder()
        .baseUrl(apiBaseUrl)
        .client(http)
        .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()))
        .build()
        .create(FisheriesApi::class.java)

    private val database = AppDatabase.get(appContext)
    val referenceDao = database.referenceDao()

    /**
     * The repository shares the same API instance and token store as the interceptor above.
     */
    val tripRepository = TripRepository(appContext, database.tripDao(), referenceDao, api, tokenStore)
    /**
     * The update checker gets the same base URL value that Retrofit was built with.
     */
    val updateChecker = UpdateChecker(appContext, api, apiBaseUrl, BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME)
    val gps = GpsCapture(appContext)
    val connectivity = ConnectivityObserver(appContext)
}
