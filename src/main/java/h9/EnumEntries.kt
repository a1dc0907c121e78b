package h9

/** An immutable list over the entries of an enum. */
class EnumEntries<T : Enum<T>>(private val entries: Array<T>) : AbstractList<T>() {
    override val size: Int
        get() = entries.size

    override fun get(index: Int): T = entries[index]
}
