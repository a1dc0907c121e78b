package t2

object Assertions {
    /** Throws NullPointerException, because a @Provides method returned null. */
    fun fail(message: String) {
        throw NullPointerException(message)
    }
}
