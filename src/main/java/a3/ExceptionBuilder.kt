package a3

object ExceptionBuilder {
    /** Gives back an exception of the same class as [exception] that carries [message]. */
    fun <T : Throwable> withMessage(exception: T, message: String): T {
        return exception.javaClass.getConstructor(String::class.java).newInstance(message)
    }
}
