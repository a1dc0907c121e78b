/*
 * Stand-in for the host engine that owns the binary messenger. It keeps the handler registered
 * for each channel name and delivers what the host sends to it, giving back the reply bytes.
 */
package stubs

import l8.BinaryMessenger
import java.nio.ByteBuffer

class HostMessenger : BinaryMessenger {
    private val handlers = HashMap<String, BinaryMessenger.BinaryMessageHandler>()

    override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** Sends [message] on [channel] and returns the reply, or null when no handler is set. */
    fun send(channel: String, message: ByteBuffer?): ByteBuffer? {
        val handler = handlers[channel] ?: return null
        var result: ByteBuffer? = null
        handler.onMessage(message) { result = it }
        return result
    }
}
