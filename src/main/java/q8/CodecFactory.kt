package q8

import l8.MessageCodec

/** Creates the codec for an API's channels. */
fun interface CodecFactory {
    fun create(): MessageCodec
}
