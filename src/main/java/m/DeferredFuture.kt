package m

/** Marks a future that stands for a deferred; only the class is used. */
class DeferredFuture
