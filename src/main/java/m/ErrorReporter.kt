/*
 * Reports an error by throwing IllegalArgumentException with the given message.
 */
package m

object ErrorReporter {
    fun reportError(message: String) {
        throw IllegalArgumentException(message)
    }
}
