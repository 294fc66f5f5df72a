// Stand-in for the Ministry of Fisheries server, used by the app's tests and by the local start command.
// It is NOT the real server: a small in-memory imitation of its JSON API, seeded from data.json next to it.
package stubs.server

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.LocalDate
import java.time.Year
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.ResponseBody.Companion.toResponseBody

class FisheriesServerStub(dataFile: File = File("stubs/server/data.json")) {
    private class HttpError(val code: Int, val body: Map<String, Any?>) : RuntimeException()
    private class Part(val filename: String?, val contentType: String?, val data: ByteArray) {
        val text: String get() = String(data, Charsets.UTF_8)
    }

    private val json = Moshi.Builder().build().adapter(Any::class.java).serializeNulls()
    private val lock = Any()
    private val seed: Map<String, Any?>
    private val users: List<MutableMap<String, Any?>>
    private val speciesIds: Set<Any?>
    private val appVersion: MutableMap<String, Any?>
    private val tokens = HashMap<String, MutableMap<String, Any?>>()
    private val records = LinkedHashMap<String, MutableMap<String, Any?>>()
    private val tripPhotos = HashMap<Long, MutableList<MutableMap<String, Any?>>>()
    private val log = ArrayList<String>()
    private var nextRecordId = 1001L
    private var nextPhotoId = 1L
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    var port: Int = 0
        private set
    /** When set, every request is answered with this HTTP status and a JSON error body. */
    @Volatile var failWith: Int? = null
    @Volatile var maxPhotoBytes: Int = 5 * 1024 * 1024
    /** "METHOD /path" (no query) of every request received, oldest first. */
    val requests: List<String> get() = synchronized(lock) { log.toList() }

    init {
        @Suppress("UNCHECKED_CAST")
        seed = normalize(json.fromJson(dataFile.readText())) as Map<String, Any?>
        users = rows(seed["users"]).map { LinkedHashMap(it) }
        speciesIds = rows(seed["species"]).map { it["id"] }.toSet()
        @Suppress("UNCHECKED_CAST")
        appVersion = LinkedHashMap(seed["app_version"] as Map<String, Any?>)
    }

    fun start(port: Int = 0): String {
        synchronized(lock) {
            if (server == null) {
                val pool = Executors.newCachedThreadPool { r -> Thread(r, "fisheries-stub").apply { isDaemon = true } }
                val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
                s.createContext("/") { handle(it) }
                s.executor = pool
                s.start()
                server = s
                executor = pool
                this.port = s.address.port
            }
            return "http://127.0.0.1:${this.port}/api/"
        }
    }

    fun stop() {
        val s: HttpServer?
        val pool: ExecutorService?
        synchronized(lock) { s = server; pool = executor; server = null; executor = null }
        s?.stop(0)
        pool?.shutdownNow()
    }

    /** Desk review: UNDER_REVIEW, VERIFIED, CHANGES_REQUESTED or REJECTED; reason becomes rejection_reason (cleared for VERIFIED). */
    fun review(clientRecordId: String, status: String, reason: String? = null): Unit = synchronized(lock) {
        require(status in REVIEW_STATUSES) { "status must be one of $REVIEW_STATUSES" }
        val rec = records[clientRecordId] ?: throw IllegalArgumentException("No record $clientRecordId")
        rec["status"] = status
        rec["rejection_reason"] = if (status == "VERIFIED") null else reason
    }

    /** A null downloadUrl keeps the current one; one starting with "/" is served on this stand-in's own origin. */
    fun setAppVersion(latestCode: Int, latestName: String, minimumCode: Int, minimumName: String, downloadUrl: String? = null): Unit =
        synchronized(lock) {
            appVersion["latest_version_code"] = latestCode.toLong()
            appVersion["latest_version"] = latestName
            appVersion["minimum_supported_version_code"] = minimumCode.toLong()
            appVersion["minimum_supported_version"] = minimumName
            if (downloadUrl != null) appVersion["download_url"] = downloadUrl
        }

    fun setUserStatus(email: String, status: String): Unit = synchronized(lock) {
        val user = users.firstOrNull { (it["email"] as String).equals(email, ignoreCase = true) }
            ?: throw IllegalArgumentException("No user $email")
        user["status"] = status
    }

    /** The stored record; JSON numbers that are whole come back as Long, others as Double. */
    fun record(clientRecordId: String): Map<String, Any?>? = synchronized(lock) { records[clientRecordId]?.let { LinkedHashMap(it) } }

    /** Metadata of a trip's photos: id, client_photo_id, kind, catch_item_client_id, bytes (count), url, filename, and "data" (the bytes). */
    fun photos(tripId: Long): List<Map<String, Any?>> = synchronized(lock) { tripPhotos[tripId].orEmpty().map { LinkedHashMap(it) } }

    private fun handle(ex: HttpExchange) {
        val (code, body) = try {
            val path = ex.requestURI.path
            synchronized(lock) { log += "${ex.requestMethod} $path" }
            failWith?.let { throw HttpError(it, msg("Service unavailable (simulated fault $it).")) }
            val bytes = ex.requestBody.readBytes()
            synchronized(lock) { route(ex, path, bytes) }
        } catch (e: HttpError) {
            e.code to e.body
        } catch (e: Exception) {
            e.printStackTrace()
            500 to msg("Server error.")
        }
        val out = json.toJson(body).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json")
        val noBody = out.isEmpty() || code == 204 || code == 304
        ex.sendResponseHeaders(code, if (noBody) -1 else out.size.toLong())
        ex.responseBody.use { if (!noBody) it.write(out) }
    }

    private fun route(ex: HttpExchange, fullPath: String, body: ByteArray): Pair<Int, Any?> {
        if (!fullPath.startsWith("/api/")) throw notFound()
        val path = fullPath.removePrefix("/api/").trimEnd('/')
        val seg = path.split('/')
        val method = ex.requestMethod.uppercase()
        fun allow(vararg methods: String) {
            if (method !in methods) throw HttpError(405, msg("The $method method is not supported for this route."))
        }
        val trips = seg.size >= 3 && seg[0] == "trips"
        return when {
            path == "login" -> { allow("POST"); login(parseBody(body)) }
            path == "app/version" -> { allow("GET"); 200 to versionBody() }
            path in LISTS -> { allow("GET"); auth(ex); 200 to mapOf("data" to listing(LISTS.getValue(path), query(ex))) }
            path == "me" -> { allow("GET"); 200 to mapOf("user" to userBody(auth(ex))) }
            path == "logout" -> {
                allow("POST"); auth(ex)
                tokens.remove(bearer(ex))
                200 to msg("Logged out.")
            }
            path == "sync/ping" -> { allow("GET"); auth(ex); 200 to mapOf("ok" to true) }
            path == "sync/push" -> { allow("POST"); val user = auth(ex); push(user, parseBody(body)) }
            path == "sync/pull" -> { allow("GET"); pull(auth(ex)) }
            trips && seg.size == 3 && seg[2] == "submit" -> {
                allow("POST")
                val trip = ownTrip(auth(ex), seg[1])
                trip["status"] = "RESUBMITTED"
                trip["rejection_reason"] = null
                trip["resubmitted"] = true
                200 to mapOf("id" to trip["id"], "status" to trip["status"])
            }
            trips && seg.size == 3 && seg[2] == "photos" -> {
                allow("GET", "POST")
                val trip = ownTrip(auth(ex), seg[1])
                if (method == "GET") 200 to mapOf("data" to tripPhotos[trip["id"]].orEmpty().map { p -> PHOTO_FIELDS.associateWith { p[it] } })
                else upload(trip, ex.requestHeaders.getFirst("Content-Type"), body)
            }
            else -> throw notFound()
        }
    }

    private fun bearer(ex: HttpExchange): String? =
        ex.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()

    private fun auth(ex: HttpExchange): MutableMap<String, Any?> {
        val user = bearer(ex)?.let { tokens[it] } ?: throw HttpError(401, msg("Unauthenticated."))
        if (user["status"] != "active") throw HttpError(403, msg("Account is not active."))
        return user
    }

    private fun login(b: Map<String, Any?>): Pair<Int, Any?> {
        val email = (b["email"] as? String)?.trim()
        val password = b["password"] as? String
        val errors = linkedMapOf<String, Any?>()
        if (email.isNullOrEmpty()) errors["email"] = "The email field is required."
        if (password.isNullOrEmpty()) errors["password"] = "The password field is required."
        if ((b["device_name"] as? String).isNullOrBlank()) errors["device_name"] = "The device name field is required."
        if (errors.isNotEmpty()) throw invalid(errors)
        val user = users.firstOrNull { (it["email"] as String).equals(email, ignoreCase = true) }
        if (user == null || user["password"] != password) throw HttpError(401, msg("Invalid credentials."))
        if (user["status"] != "active") throw HttpError(422, msg("Account is not active."))
        val token = UUID.randomUUID().toString()
        tokens[token] = user
        return 200 to mapOf("token" to token, "user" to userBody(user))
    }

    private fun userBody(user: Map<String, Any?>) = USER_FIELDS.associateWith { user[it] }

    private fun versionBody(): Map<String, Any?> {
        val url = appVersion["download_url"] as? String
        return appVersion + ("download_url" to if (url != null && url.startsWith("/")) "http://127.0.0.1:$port$url" else url)
    }

    private fun listing(key: String, q: Map<String, String>): List<Map<String, Any?>> {
        val status = q["status"]?.takeIf { it.isNotBlank() } ?: "active"
        val found = rows(seed[key]).filter { status == "all" || (it["status"] ?: "active") == status }
        val limit = q["per_page"]?.toIntOrNull()?.takeIf { it > 0 }
        return if (limit == null) found else found.take(limit)
    }

    private fun push(user: Map<String, Any?>, b: Map<String, Any?>): Pair<Int, Any?> {
        val deviceId = (b["device_id"] as? String)?.takeIf { it.isNotBlank() }
        val items = b["records"] as? List<*>
        val errors = linkedMapOf<String, Any?>()
        if (deviceId == null) errors["device_id"] = "The device id field is required."
        if (items == null) errors["records"] = "The records field must be a list."
        if (deviceId == null || items == null) throw invalid(errors)
        val results = items.map { pushOne(user, deviceId, it) }
        val summary = listOf("created", "duplicate", "failed").associateWith { o -> results.count { it["outcome"] == o } }
        return 200 to mapOf("summary" to summary, "results" to results)
    }

    private fun pushOne(user: Map<String, Any?>, deviceId: String, item: Any?): Map<String, Any?> {
        @Suppress("UNCHECKED_CAST")
        val p = item as? Map<String, Any?> ?: return failed("", mapOf("record" to "Each record must be an object."))
        val clientId = (p["client_record_id"] as? String)?.takeIf { it.isNotBlank() }
            ?: return failed("", mapOf("client_record_id" to "The client record id field is required."))
        val held = records[clientId]
        if (held != null && held["user_id"] != user["id"]) {
            return failed(clientId, mapOf("client_record_id" to "This record id is already used by another account."))
        }
        val errors = validate(p)
        if (held != null) {
            if (held["status"] in CORRECTABLE) {
                if (errors.isNotEmpty()) return failed(clientId, errors)
                val kept = held.filterKeys { it in SERVER_FIELDS }
                held.clear()
                held.putAll(p)
                held.putAll(kept)
            }
            return outcome(held, "duplicate")
        }
        if (errors.isNotEmpty()) return failed(clientId, errors)
        val id = nextRecordId++
        val rec = LinkedHashMap(p)
        rec["id"] = id
        rec["collection_id"] = "COL-%d-%06d".format(Year.now().value, id)
        rec["rejection_reason"] = null
        rec["device_id"] = deviceId
        rec["user_id"] = user["id"]
        rec["resubmitted"] = false
        records[clientId] = rec
        return outcome(rec, "created")
    }

    private fun validate(p: Map<String, Any?>): Map<String, Any?> {
        val e = linkedMapOf<String, Any?>()
        val date = p["trip_date"] as? String
        if (date == null || !date.matches(Regex("\\d{4}-\\d{2}-\\d{2}")) || runCatching { LocalDate.parse(date) }.isFailure) {
            e["trip_date"] = "The trip date must be a date in yyyy-MM-dd form."
        }
        if ((p["number_of_fishers"] as? Long ?: 0L) < 1) e["number_of_fishers"] = "At least one fisher is required."
        if (p["status"] !in setOf("SUBMITTED", "DRAFT")) e["status"] = "The status must be SUBMITTED or DRAFT."
        val items = p["catch_items"] as? List<*>
        if (items.isNullOrEmpty()) e["catch_items"] = "At least one catch item is required."
        items?.forEachIndexed { i, it ->
            val item = it as? Map<*, *>
            if (item == null || item["species_id"] !in speciesIds) e["catch_items.$i.species_id"] = "The species is unknown."
            if (((item?.get("weight_kg") as? Number)?.toDouble() ?: 0.0) <= 0.0) {
                e["catch_items.$i.weight_kg"] = "The weight must be greater than 0 kg."
            }
        }
        return e
    }

    private fun outcome(r: Map<String, Any?>, outcome: String): Map<String, Any?> = linkedMapOf(
        "client_record_id" to r["client_record_id"], "server_id" to r["id"], "collection_id" to r["collection_id"],
        "status" to r["status"], "outcome" to outcome, "retry" to false, "errors" to null,
    )

    private fun failed(clientId: String, errors: Map<String, Any?>): Map<String, Any?> = linkedMapOf(
        "client_record_id" to clientId, "server_id" to null, "collection_id" to null,
        "status" to null, "outcome" to "failed", "retry" to false, "errors" to errors,
    )

    private fun pull(user: Map<String, Any?>): Pair<Int, Any?> = 200 to mapOf(
        "server_time" to Instant.now().truncatedTo(ChronoUnit.SECONDS).toString(),
        "records" to records.values.filter { it["user_id"] == user["id"] }.map { r -> PULL_FIELDS.associateWith { r[it] } },
    )

    private fun ownTrip(user: Map<String, Any?>, idText: String): MutableMap<String, Any?> {
        val id = idText.toLongOrNull() ?: throw notFound()
        val rec = records.values.firstOrNull { it["id"] == id } ?: throw HttpError(404, msg("Trip not found."))
        if (rec["user_id"] != user["id"]) throw HttpError(403, msg("This trip belongs to another account."))
        return rec
    }

    private fun upload(trip: Map<String, Any?>, contentType: String?, body: ByteArray): Pair<Int, Any?> {
        val parts = parseMultipart(contentType, body)
        val clientPhotoId = parts["client_photo_id"]?.text?.takeIf { it.isNotBlank() }
        val photo = parts["photo"]?.takeIf { it.data.isNotEmpty() }
        val errors = linkedMapOf<String, Any?>()
        if (clientPhotoId == null) errors["client_photo_id"] = "The client photo id field is required."
        if (photo == null) errors["photo"] = "A photo file is required."
        if (clientPhotoId == null || photo == null) throw invalid(errors)
        if (photo.data.size > maxPhotoBytes) throw HttpError(413, msg("The photo is larger than $maxPhotoBytes bytes."))
        val d = photo.data
        if (d.size < 3 || d[0] != 0xFF.toByte() || d[1] != 0xD8.toByte() || d[2] != 0xFF.toByte()) {
            throw invalid(mapOf("photo" to "The photo must be a JPEG image."))
        }
        val tripId = trip["id"] as Long
        val stored = tripPhotos.getOrPut(tripId) { ArrayList() }
        stored.firstOrNull { it["client_photo_id"] == clientPhotoId }?.let {
            return 200 to mapOf("id" to it["id"], "client_photo_id" to clientPhotoId, "outcome" to "duplicate", "bytes" to it["bytes"])
        }
        val id = nextPhotoId++
        val url = "http://127.0.0.1:$port/api/trips/$tripId/photos/$id"
        stored += linkedMapOf(
            "id" to id, "trip_id" to tripId, "client_photo_id" to clientPhotoId, "catch_item_id" to null,
            "catch_item_client_id" to parts["catch_item_client_id"]?.text?.takeIf { it.isNotBlank() },
            "kind" to (parts["kind"]?.text?.takeIf { it.isNotBlank() } ?: "catch"), "bytes" to d.size.toLong(),
            "filename" to photo.filename, "content_type" to photo.contentType, "url" to url, "data" to d,
        )
        return 201 to mapOf("id" to id, "client_photo_id" to clientPhotoId, "outcome" to "created", "bytes" to d.size.toLong(), "url" to url)
    }

    /** The form's parts by name, read by OkHttp's MultipartReader. */
    private fun parseMultipart(contentType: String?, body: ByteArray): Map<String, Part> {
        val notMultipart = invalid(mapOf("photo" to "The request must be multipart/form-data."))
        val type = contentType?.toMediaTypeOrNull()
            ?.takeIf { it.type == "multipart" && it.subtype == "form-data" && it.parameter("boundary") != null }
            ?: throw notMultipart
        val parts = HashMap<String, Part>()
        try {
            MultipartReader(body.toResponseBody(type)).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val disposition = part.headers["Content-Disposition"].orEmpty()
                    val name = Regex("\\bname=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                    val filename = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                    val data = part.body.readByteArray()
                    if (name != null) parts[name] = Part(filename, part.headers["Content-Type"], data)
                }
            }
        } catch (e: IOException) {
            throw notMultipart
        }
        return parts
    }

    private fun query(ex: HttpExchange): Map<String, String> = ex.requestURI.rawQuery.orEmpty().split('&')
        .filter { it.isNotEmpty() }
        .associate { pair ->
            val (k, v) = pair.split('=', limit = 2) + ""
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    @Suppress("UNCHECKED_CAST")
    private fun parseBody(body: ByteArray): Map<String, Any?> {
        val value = try {
            json.fromJson(String(body, Charsets.UTF_8))
        } catch (e: Exception) {
            throw HttpError(400, msg("The request body is not valid JSON."))
        }
        return normalize(value) as? Map<String, Any?> ?: throw HttpError(400, msg("The request body must be a JSON object."))
    }

    private fun normalize(v: Any?): Any? = when (v) {
        is Map<*, *> -> v.entries.associateTo(LinkedHashMap<String, Any?>()) { (k, x) -> k.toString() to normalize(x) }
        is List<*> -> v.map(::normalize)
        is Double -> if (v % 1.0 == 0.0 && Math.abs(v) < 1e15) v.toLong() else v
        else -> v
    }

    @Suppress("UNCHECKED_CAST")
    private fun rows(v: Any?): List<Map<String, Any?>> = (v as? List<*>).orEmpty().mapNotNull { it as? Map<String, Any?> }

    private fun msg(text: String) = mapOf("message" to text)
    private fun invalid(errors: Map<String, Any?>) = HttpError(422, mapOf("message" to "The given data was invalid.", "errors" to errors))
    private fun notFound() = HttpError(404, msg("Not found."))

    private companion object {
        val LISTS = mapOf(
            "regions" to "regions", "districts" to "districts", "landing-sites" to "landing_sites",
            "boats" to "boats", "gear-types" to "gear_types", "species" to "species",
        )
        val USER_FIELDS = listOf("id", "full_name", "email", "phone", "role", "role_label", "landing_site", "status")
        val PULL_FIELDS = listOf("id", "client_record_id", "collection_id", "status", "rejection_reason")
        val PHOTO_FIELDS = listOf("id", "client_photo_id", "catch_item_id", "catch_item_client_id", "kind", "bytes", "url")
        val SERVER_FIELDS = setOf("id", "collection_id", "status", "rejection_reason", "device_id", "user_id", "resubmitted")
        val CORRECTABLE = setOf("CHANGES_REQUESTED", "REJECTED")
        val REVIEW_STATUSES = setOf("UNDER_REVIEW", "VERIFIED", "CHANGES_REQUESTED", "REJECTED")
    }
}

