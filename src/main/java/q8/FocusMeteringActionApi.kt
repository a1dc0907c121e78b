package q8

/** The focus-metering action builder operations that the caller implements, in channel order. */
interface FocusMeteringActionApi {
    val codecFactory: CodecFactory

    fun pigeon_defaultConstructor(identifier: Any?, point: Any?): Any?

    fun withMode(identifier: Any?, point: Any?, mode: Any?): Any?

    fun addPoint(builder: Any?, point: Any?): Any?

    fun addPointWithMode(builder: Any?, point: Any?, mode: Any?): Any?

    fun disableAutoCancel(builder: Any?): Any?

    fun build(builder: Any?): Any?
}
