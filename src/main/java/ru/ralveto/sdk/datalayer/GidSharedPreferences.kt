/*
 * Wraps an app-private SharedPreferences file so that string values are stored AES-encrypted under
 * Base64-encoded keys, while the other value types pass straight through to the underlying file,
 * and contains and remove look under both forms of a key. A read goes from getString to
 * getBase64Key, then to the stored Base64 text, then to decrypt. A write goes from edit() to
 * GidEditor.putString, which applies getBase64Key and encrypt before calling the underlying editor.
 * Both directions use the one master key, so a value can only be read back with the key that
 * wrote it. Changes reach disk only after the caller commits or applies the editor.
 */
package ru.ralveto.sdk.datalayer

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import ru.ralveto.sdk.log.GidLogger

class GidSharedPreferences(
    val context: Context,
    prefsName: String,
    private val masterKey: SecretKey
) : SharedPreferences {

    /**
     * Opened in MODE_PRIVATE; this file holds every entry, and the wrapper itself caches no
     * values.
     */
    private val sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    companion object {
        fun create(context: Context, prefsName: String, key: SecretKey): GidSharedPreferences {
            return GidSharedPreferences(context, prefsName, key)
        }
    }

    /**
     * Returns the raw stored map, so string entries appear under their Base64 keys with encrypted
     * values rather than as the caller wrote them.
     */
    override fun getAll(): MutableMap<String, *> {
        return sharedPreferences.all
    }

    override fun getString(key: String, defValue: String?): String? {
        return try {
            // The key is encoded exactly as GidEditor.putString encodes it, so looking up the
            // plain key finds the encrypted entry. An absent key gives defValue as it is.
            val encrypted = sharedPreferences.getString(getBase64Key(key), null)
            encrypted?.let { decrypt(it) } ?: defValue
        } catch (e: Exception) {
            GidLogger.e("Decryption failed", e)
            null
        }
    }

    override fun getStringSet(key: String, defValues: MutableSet<String>?): MutableSet<String>? {
        return sharedPreferences.getStringSet(key, defValues)
    }

    override fun getInt(key: String, defValue: Int): Int {
        return sharedPreferences.getInt(key, defValue)
    }

    override fun getLong(key: String, defValue: Long): Long {
        return sharedPreferences.getLong(key, defValue)
    }

    override fun getFloat(key: String, defValue: Float): Float {
        return sharedPreferences.getFloat(key, defValue)
    }

    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, defValue)
    }

    override fun contains(key: String): Boolean {
        // Strings sit under the encoded key, the other types under the plain one.
        return sharedPreferences.contains(key) || sharedPreferences.contains(getBase64Key(key))
    }

    /**
     * Every edit goes through GidEditor so that strings get encrypted; the wrapped editor does the
     * actual writing.
     */
    override fun edit(): SharedPreferences.Editor {
        return GidEditor(this, sharedPreferences.edit())
    }

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)
    }

    fun encrypt(value: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
        // Initialising CBC encryption without an IV makes the cipher pick a fresh random one, so
        // the same plaintext gives different output on each call.
        cipher.init(Cipher.ENCRYPT_MODE, masterKey)
        val encrypted = cipher.doFinal(value.toByteArray(Charset.forName("UTF-8")))
        val ivLength = cipher.iv.size.toByte()
        // The stored layout is ciphertext, then the IV, then one byte holding the IV length, which
        // lets decrypt split the buffer from its end.
        return Base64.encodeToString(encrypted + cipher.iv + ivLength, Base64.DEFAULT)
    }

    private fun decrypt(value: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
        val decoded = Base64.decode(value, Base64.DEFAULT)

        // With a 32-byte ciphertext and a 16-byte IV the buffer is 49 bytes and its last byte is
        // 16, so valueData takes indices 0..31 and ivData takes 32..47.
        val ivLength = decoded.last()
        val valueData = decoded.sliceArray(0..decoded.size - ivLength - 2)
        val ivData = decoded.sliceArray(decoded.size - ivLength - 1..decoded.size - 2)

        cipher.init(Cipher.DECRYPT_MODE, masterKey, IvParameterSpec(ivData))
        val decrypted = cipher.doFinal(valueData)
        // Kotlin's String(ByteArray) decodes as UTF-8, the same encoding encrypt used.
        return String(decrypted)
    }

    private fun getBase64Key(key: String): String {
        // Base64.DEFAULT appends a line break, so stored key names end with a newline; the
        // encoding is deterministic, so a given key always maps to the same stored name.
        return Base64.encodeToString(key.toByteArray(charset = StandardCharsets.UTF_8), Base64.DEFAULT)
    }

    /**
     * Encrypts string values as they are written and forwards every other call to the wrapped
     * editor. Each call returns this editor, so chained calls stay in it.
     */
    class GidEditor(
        private val preferences: GidSharedPreferences,
        private val editor: SharedPreferences.Editor
    ) : SharedPreferences.Editor {

        /** Set when a value could not be encrypted; that value is not written and commit fails. */
        private var encryptionFailed = false

        override fun putString(key: String, value: String?): SharedPreferences.Editor {
            editor.putString(preferences.getBase64Key(key), value?.let {
                try {
                    preferences.encrypt(it)
                } catch (e: Exception) {
                    GidLogger.e("Encryption failed", e)
                    encryptionFailed = true
                    return this
                }
            })
            return this
        }

        override fun putStringSet(key: String, values: MutableSet<String>?): SharedPreferences.Editor {
            editor.putStringSet(key, values)
            return this
        }

        override fun putInt(key: String, value: Int): SharedPreferences.Editor {
            editor.putInt(key, value)
            return this
        }

        override fun putLong(key: String, value: Long): SharedPreferences.Editor {
            editor.putLong(key, value)
            return this
        }

        override fun putFloat(key: String, value: Float): SharedPreferences.Editor {
            editor.putFloat(key, value)
            return this
        }

        override fun putBoolean(key: String, value: Boolean): SharedPreferences.Editor {
            editor.putBoolean(key, value)
            return this
        }

        override fun remove(key: String): SharedPreferences.Editor {
            // A string was written under the encoded key, any other type under the plain one.
            editor.remove(key)
            editor.remove(preferences.getBase64Key(key))
            return this
        }

        override fun clear(): SharedPreferences.Editor {
            editor.clear()
            return this
        }

        override fun commit(): Boolean {
            return editor.commit() && !encryptionFailed
        }

        override fun apply() {
            editor.apply()
        }
    }
}
