package q8

import b0.MessageChannel

/** Dispatches a channel message, the list of the call's arguments, to operation [index]. */
class SystemServicesHandlerAdapter(private val api: SystemServicesManagerApi, private val index: Int) : MessageChannel.MessageHandler {
    override fun onMessage(message: Any?, reply: (Any?) -> Unit) = replyWith(reply) {
        val args = message as List<*>
        when (index) {
            0 -> api.pigeon_defaultConstructor(args[0])
            1 -> api.requestCameraPermissions(args[0], args[1])
            else -> api.getTempFilePath(args[0], args[1], args[2])
        }
    }
}
