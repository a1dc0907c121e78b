package b0

import l8.BinaryMessenger
import l8.MessageCodec

/** A named channel on the messenger whose messages and replies pass through the codec. */
class MessageChannel(
    private val messenger: BinaryMessenger,
    private val name: String,
    private val codec: MessageCodec,
    taskQueue: Any?,
    flags: Int
) {
    fun interface MessageHandler {
        fun onMessage(message: Any?, reply: (Any?) -> Unit)
    }

    /** Registers [handler] on the messenger under this channel's name, or clears the name for null. */
    fun setMessageHandler(handler: MessageHandler?) {
        messenger.setMessageHandler(name, handler?.let {
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                it.onMessage(codec.decodeMessage(message)) { result -> reply(codec.encodeMessage(result)) }
            }
        })
    }
}
