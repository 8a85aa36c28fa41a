package app.util

import java.security.MessageDigest

object StringBytes {
    /** A 16-byte key from [text] and [salt]: the first half of SHA-256 over salt and text. */
    fun encode(text: String, salt: ByteArray): ByteArray =
        MessageDigest.getInstance("SHA-256").digest(salt + text.toByteArray()).copyOf(16)
}
