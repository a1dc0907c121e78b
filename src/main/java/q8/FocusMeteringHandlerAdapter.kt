package q8

import b0.MessageChannel

/** Dispatches a channel message, the list of the call's arguments, to operation [index]. */
class FocusMeteringHandlerAdapter(private val api: FocusMeteringActionApi, private val index: Int) : MessageChannel.MessageHandler {
    override fun onMessage(message: Any?, reply: (Any?) -> Unit) = replyWith(reply) {
        val args = message as List<*>
        when (index) {
            0 -> api.pigeon_defaultConstructor(args[0], args[1])
            1 -> api.withMode(args[0], args[1], args[2])
            2 -> api.addPoint(args[0], args[1])
            3 -> api.addPointWithMode(args[0], args[1], args[2])
            4 -> api.disableAutoCancel(args[0])
            else -> api.build(args[0])
        }
    }
}

/** Replies with listOf(result), or with the error's class name, message and stack trace. */
internal fun replyWith(reply: (Any?) -> Unit, operation: () -> Any?) {
    reply(
        try {
            listOf(operation())
        } catch (e: Throwable) {
            listOf(e.javaClass.simpleName, e.message, e.stackTraceToString())
        }
    )
}
