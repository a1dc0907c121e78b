package x

object MainThreadChecks {
    /** Throws IllegalStateException with [message] when [condition] is false. */
    fun checkCondition(message: String, condition: Boolean) {
        check(condition) { message }
    }
}
