package w7

typealias ListenableFuture<T> = com.google.common.util.concurrent.ListenableFuture<T>
