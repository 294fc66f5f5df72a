/*
 * Declares the Retrofit endpoints the collector app calls: login and session, reference lists,
 * sync push and pull, and trip photos. Every method is a suspend function returning a Retrofit
 * Response, so HTTP error statuses come back as unsuccessful responses rather than exceptions, and
 * callers must check them. List endpoints wrap their items in PagedResponse. Every list endpoint
 * except landingSites takes per_page and status query parameters, which default to 200 and
 * "active".
 */
package sl.fisheries.collector.data.remote

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface FisheriesApi {
    /**
     * Credentials go as a JSON body; a successful body carries the token and the user.
     */
    @POST("login")
    suspend fun login(@Body body: LoginRequest): Response<LoginResponse>

    @GET("me")
    suspend fun me(): Response<MeResponse>

    @POST("logout")
    suspend fun logout(): Response<Unit>

    /**
     * The defaults ask for up to 200 items per page, filtered to status active; no page parameter
     * is sent.
     */
    @GET("regions")
    suspend fun regions(@Query("per_page") perPage: Int = 200, @Query("status") status: String = "active"): Response<PagedResponse<RegionDto>>

    @GET("districts")
    suspend fun districts(@Query("per_page") perPage: Int = 200, @Query("status") status: String = "active"): Response<PagedResponse<DistrictDto>>

    /**
     * Unlike the other list calls, this sends no per_page or status filter, so the server's
     * defaults apply.
     */
    @GET("landing-sites")
    suspend fun landingSites(): Response<PagedResponse<LandingSiteDto>>

    @GET("boats")
    suspend fun boats(@Query("per_page") perPage: Int = 200, @Query("status") status: String = "active"): Response<PagedResponse<BoatDto>>

    @GET("gear-types")
    suspend fun gearTypes(@Query("per_page") perPage: Int = 200, @Query("status") status: String = "active"): Response<PagedResponse<GearDto>>

    @GET("species")
    suspend fun species(@Query("per_page") perPage: Int = 200, @Query("status") status: String = "active"): Response<PagedResponse<SpeciesDto>>

    @GET("app/version")
    suspend fun appVersion(): Response<AppVersionResponse>

    @GET("sync/ping")
    suspend fun ping(): Response<Unit>

    @POST("sync/push")
    suspend fun push(@Body body: SyncPushRequest): Response<SyncPushResponse>

    /**
     * since is passed through unchanged as a string, so callers must format it; null leaves it out.
     */
    @GET("sync/pull")
    suspend fun pull(@Query("since") since: String?): Response<SyncPullResponse>

    // Photo upload
    @Multipart
    @POST("trips/{trip}/photos")
    suspend fun uploadPhoto(
        @Path("trip") tripId: Long,
        @Part("client_photo_id") clientPhotoId: okhttp3.RequestBody,
        @Part("kind") kind: okhttp3.RequestBody,
        @Part("catch_item_client_id") catchItemClientId: okhttp3.RequestBody? = null,
        @Part photo: okhttp3.MultipartBody.Part,
    ): Response<PhotoUploadResponse>

    /** Submits the trip with the given id. */
    @POST("trips/{id}/submit")
    suspend fun submitTrip(@Path("id") id: Long): Response<Unit>

    @GET("trips/{trip}/photos")
    suspend fun photos(@Path("trip") tripId: Long): Response<TripPhotoListResponse>
}
