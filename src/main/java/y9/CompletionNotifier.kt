package y9

typealias CompletionNotifier = kotlinx.coroutines.Job
