package androidx.datastore.preferences.protobuf

/** An immutable string of bytes. */
class f_2(bytes: ByteArray) {
    private val bytes = bytes.clone()

    fun size(): Int = bytes.size

    /** Returns the byte at [index]. */
    fun a(index: Int): Byte = bytes[index]
}
