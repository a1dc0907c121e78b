package u

import com.google.common.reflect.TypeToken

/** A key shared across the process under one name, bound to the type it was first registered with. */
class SharedKeyHolder<T>(val name: String, val typeToken: TypeToken<*>) {
    companion object {
        val cache: MutableMap<String, SharedKeyHolder<*>> = HashMap()
    }
}
