package l8

import java.nio.ByteBuffer

/** The host's messenger, on which a handler is registered for each channel name. */
interface BinaryMessenger {
    fun interface BinaryMessageHandler {
        fun onMessage(message: ByteBuffer?, reply: (ByteBuffer?) -> Unit)
    }

    /** Registers [handler] for [channel], or clears the channel when it is null. */
    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?)
}
