package q8

/** The system services manager operations that the caller implements, in channel order. */
interface SystemServicesManagerApi {
    val codecFactory: CodecFactory

    fun pigeon_defaultConstructor(identifier: Any?): Any?

    fun requestCameraPermissions(manager: Any?, enableAudio: Any?): Any?

    fun getTempFilePath(manager: Any?, prefix: Any?, suffix: Any?): Any?
}
