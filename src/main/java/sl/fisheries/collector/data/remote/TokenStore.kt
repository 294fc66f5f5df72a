/*
 * Keeps the API token, a device id and the enumerator's name, title and phone in encrypted shared
 * preferences named fisheries-auth, protected by an AES-256-GCM master key. Each property reads or
 * writes one preference key directly with no caching, and writes are applied asynchronously. clear
 * wipes every stored value, including the device id.
 */
package sl.fisheries.collector.data.remote

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.util.UUID

/** Encrypted local store for the API token, device id, and stored enumerator
 *  identity. */
class TokenStore(context: Context) {
    /**
     * Key names use AES-256-SIV, which is deterministic so a key can still be looked up by name;
     * values use AES-256-GCM.
     */
    private val prefs: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        "fisheries-auth",
        MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )

    /**
     * Assigning null removes the stored entry.
     */
    var token: String?
        get() = prefs.getString("token", null)
        set(value) = prefs.edit().putString("token", value).apply()

    /** Generated once on first access and persisted afterwards. */
    val deviceId: String
        get() = prefs.getString("device_id", null) ?: UUID.randomUUID().toString().also {
            // After clear, the next read generates and stores a fresh id.
            prefs.edit().putString("device_id", it).apply()
        }

    var enumeratorName: String?
        get() = prefs.getString("enumerator_name", null)
        set(value) = prefs.edit().putString("enumerator_name", value).apply()

    var enumeratorTitle: String?
        get() = prefs.getString("enumerator_title", null)
        set(value) = prefs.edit().putString("enumerator_title", value).apply()

    var enumeratorPhone: String?
        get() = prefs.getString("enumerator_phone", null)
        set(value) = prefs.edit().putString("enumerator_phone", value).apply()

    fun clear() = prefs.edit().clear().apply()
}
