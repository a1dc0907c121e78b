package y9

typealias CoroutineSource<T> = kotlinx.coroutines.Deferred<T>
