package y9

typealias CoroutineScope = kotlinx.coroutines.CoroutineScope
