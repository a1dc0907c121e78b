/*
 * Encodes channel values into one byte buffer and decodes them back. For example, listOf(0L,
 * "photo", ".jpg") becomes tag 12 with size 3, then tag 4 with eight bytes, tag 7 with length 5
 * and its bytes, and tag 7 with length 4 and its bytes. Writing and reading both recurse through
 * lists in element order.
 */
package q8

import l8.MessageCodec
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer

/**
 * Writes each value as a one-byte type tag followed by its data: null, Boolean, Int, Long,
 * Double, String (length and UTF-8 bytes) and List (size and elements).
 */
class StandardMessageCodec(flags: Int) : MessageCodec {
    override fun encodeMessage(message: Any?): ByteBuffer? {
        val bytes = ByteArrayOutputStream()
        write(DataOutputStream(bytes), message)
        // DataOutputStream writes big-endian and a wrapped ByteBuffer reads big-endian by default,
        // so read gets back the numbers that write produced.
        return ByteBuffer.wrap(bytes.toByteArray())
    }

    override fun decodeMessage(message: ByteBuffer?): Any? = message?.let { read(it) }

    private fun write(out: DataOutputStream, value: Any?) {
        when (value) {
            null -> out.writeByte(0)
            true -> out.writeByte(1)
            false -> out.writeByte(2)
            is Int -> {
                out.writeByte(3)
                out.writeInt(value)
            }
            is Long -> {
                out.writeByte(4)
                out.writeLong(value)
            }
            is Double -> {
                out.writeByte(6)
                out.writeDouble(value)
            }
            is String -> {
                // The length written is the UTF-8 byte count, not the character count: "héllo" has
                // 5 characters but 6 bytes.
                val bytes = value.toByteArray()
                out.writeByte(7)
                out.writeInt(bytes.size)
                out.write(bytes)
            }
            is List<*> -> {
                out.writeByte(12)
                out.writeInt(value.size)
                value.forEach { write(out, it) }
            }
            else -> throw IllegalArgumentException("Unsupported value: $value")
        }
    }

    /**
     * Each get moves the buffer's position forward, so nested lists are read in the same order
     * write emitted them.
     */
    private fun read(buffer: ByteBuffer): Any? = when (val type = buffer.get().toInt()) {
        0 -> null
        1 -> true
        2 -> false
        3 -> buffer.int
        4 -> buffer.long
        6 -> buffer.double
        7 -> String(ByteArray(buffer.int).also { buffer.get(it) })
        12 -> List(buffer.int) { read(buffer) }
        else -> throw IllegalArgumentException("Message corrupted: type $type")
    }
}
