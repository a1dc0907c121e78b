package p9

import com.google.common.reflect.TypeToken

typealias TypeHolder<T> = TypeToken<T & Any>
