package u

import p9.TypeHolder

/** A key shared across the process under one name, bound to the type it was first registered with. */
class SharedKeyHolder<T>(val name: String, val typeHolder: TypeHolder<*>) {
    companion object {
        val cache: MutableMap<String, SharedKeyHolder<*>> = HashMap()
    }
}
