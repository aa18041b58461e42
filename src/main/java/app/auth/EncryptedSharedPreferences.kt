/*
 * Wraps a private SharedPreferences file so that string values are stored AES-CBC encrypted under
 * a caller-supplied key, while other types and listeners pass straight through. Reads decrypt in
 * getString, and writes encrypt in EncryptedEditor.putString, which records a failure that commit
 * reports. The IV is stored with each value but the key is not, so reads need the same masterKey
 * that wrote the values.
 */
package app.auth

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import logging.Logger
import java.nio.charset.StandardCharsets
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

/**
 * Only string values are encrypted, and their keys are stored Base64-encoded. Other types use the
 * key exactly as given; contains and remove look under both forms.
 */
class EncryptedSharedPreferences(
    private val context: Context,
    prefsName: String,
    private val masterKey: SecretKey
) : SharedPreferences {

    /**
     * Opened in MODE_PRIVATE under prefsName; every read, write and listener acts on this file.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    /**
     * Base64.DEFAULT appends a newline, so "a" becomes "YQ==\n"; getString, putString, contains
     * and remove all use this function, so the stored and looked-up keys match.
     */
    private fun base64Encode(data: String): String {
        return Base64.encodeToString(data.toByteArray(StandardCharsets.UTF_8), Base64.DEFAULT)
    }

    // Stored layout: ciphertext, then IV, then one byte holding the IV length.
    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * init without an IV makes the cipher pick a random one, so the same value encrypts
     * differently each time. A 5-byte value pads to 16 ciphertext bytes, then 16 IV bytes and 1
     * size byte give 33 bytes, which is 44 Base64 characters plus a newline.
     */
    fun encrypt(value: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
        cipher.init(Cipher.ENCRYPT_MODE, masterKey)
        val encrypted = cipher.doFinal(value.toByteArray(charset("UTF-8")))
        // The IV length must fit in one byte; for AES-CBC it is 16.
        val ivSize = cipher.iv.size.toByte()
        val iv = cipher.iv
        return Base64.encodeToString(encrypted + iv + byteArrayOf(ivSize), Base64.DEFAULT)
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun decrypt(encrypted: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
        val data = Base64.decode(encrypted, Base64.DEFAULT)
        // Reads the layout from the end: the last byte is the IV length n, the n bytes before it
        // are the IV, and everything earlier is ciphertext. With 33 bytes and n = 16, the IV is
        // bytes 16 to 31 and the ciphertext is bytes 0 to 15.
        val ivSize = data[data.size - 1].toInt()
        val iv = data.copyOfRange(data.size - ivSize - 1, data.size - 1)
        val ciphertext = data.copyOfRange(0, data.size - ivSize - 1)
        // CBC decryption needs the exact IV used to encrypt, so it is passed explicitly.
        cipher.init(Cipher.DECRYPT_MODE, masterKey, IvParameterSpec(iv))
        val cleartext = cipher.doFinal(ciphertext)
        return String(cleartext, Charsets.UTF_8)
    }

    /**
     * Entries come back as stored: string keys Base64-encoded and their values still encrypted.
     */
    override fun getAll(): Map<String, *> = prefs.all

    override fun getString(key: String, defValue: String?): String? {
        val encryptedKey = base64Encode(key)
        return try {
            val value = prefs.getString(encryptedKey, null)
            // A missing entry yields defValue. Any exception, such as one from a value written
            // under another key, is logged and yields null, not defValue.
            if (value != null) decrypt(value) else defValue
        } catch (e: Exception) {
            Logger.error("Decryption failed", e)
            null
        }
    }

    /**
     * Non-string types are read under the plain key, matching EncryptedEditor.
     */
    override fun getStringSet(key: String, defValues: Set<String>?): Set<String>? {
        return prefs.getStringSet(key, defValues)
    }

    override fun getInt(key: String, defValue: Int): Int {
        return prefs.getInt(key, defValue)
    }

    override fun getLong(key: String, defValue: Long): Long {
        return prefs.getLong(key, defValue)
    }

    override fun getFloat(key: String, defValue: Float): Float {
        return prefs.getFloat(key, defValue)
    }

    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        return prefs.getBoolean(key, defValue)
    }

    /**
     * Both key forms are checked because only strings are stored under the encoded key.
     */
    override fun contains(key: String): Boolean = prefs.contains(key) || prefs.contains(base64Encode(key))

    /**
     * Each call wraps a fresh underlying editor, and changes show only after commit or apply.
     */
    override fun edit(): SharedPreferences.Editor {
        return EncryptedEditor(this, prefs.edit())
    }

    override fun registerOnSharedPreferenceChangeListener(
        listener: SharedPreferences.OnSharedPreferenceChangeListener
    ) {
        prefs.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun unregisterOnSharedPreferenceChangeListener(
        listener: SharedPreferences.OnSharedPreferenceChangeListener
    ) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener)
    }

    /**
     * Buffers changes in the underlying editor, encrypting only the values given to putString.
     */
    class EncryptedEditor(
        private val preferences: EncryptedSharedPreferences,
        private val editor: SharedPreferences.Editor
    ) : SharedPreferences.Editor {

        /** Set when a value could not be encrypted; that value is not written and commit fails. */
        private var encryptionFailed = false

        override fun putString(key: String, value: String?): SharedPreferences.Editor {
            // A null value removes the entry; a failed encryption leaves the stored entry as it is.
            val encrypted = value?.let {
                try {
                    preferences.encrypt(it)
                } catch (e: Exception) {
                    Logger.error("Encryption failed", e)
                    encryptionFailed = true
                    return this
                }
            }

            // The key is encoded exactly as getString encodes it for lookup.
            editor.putString(preferences.base64Encode(key), encrypted)
            return this
        }

        override fun putStringSet(key: String, values: Set<String>?): SharedPreferences.Editor {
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

        /**
         * Both forms are removed, so the entry goes whatever its type was.
         */
        override fun remove(key: String): SharedPreferences.Editor {
            editor.remove(key)
            editor.remove(preferences.base64Encode(key))
            return this
        }

        /**
         * Empties the whole underlying file, encoded and plain entries alike.
         */
        override fun clear(): SharedPreferences.Editor {
            editor.clear()
            return this
        }

        /**
         * editor.commit runs first, so other buffered changes are written even after a failed
         * encryption; commit still returns false in that case.
         */
        override fun commit(): Boolean = editor.commit() && !encryptionFailed

        /**
         * apply returns nothing, so a failed encryption shows only in the log.
         */
        override fun apply() { editor.apply() }
    }

    companion object Factory {

        /**
         * Same as calling the constructor.
         */
        fun create(context: Context, prefsName: String, key: SecretKey): EncryptedSharedPreferences {
            return EncryptedSharedPreferences(context, prefsName, key)
        }
    }
}
