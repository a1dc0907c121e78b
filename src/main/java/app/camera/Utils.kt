/*
 * Static helpers for a camera plugin and the code around it: system-bar visibility, registering
 * handlers on message channels, a capture flash check, image writer setup, bitmap decoding with
 * EXIF rotation, byte escaping, lenient string formatting, main-thread checks and bridging
 * coroutines to futures. The helpers are mostly independent and stateless; the only shared state
 * is the SharedKeyHolder cache, which getOrCreateSharedKey guards with a lock on the map itself.
 * Some helpers build on others: checkMainThread and runOnMainThread rely on isMainThread, and
 * formatTemplate relies on safeToString so one failing argument cannot break the message. Both
 * channel setup functions register or clear a fixed set of channel names that share one codec.
 */
package app.camera

import a3.ExceptionBuilder
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.media.ExifInterface
import android.media.ImageWriter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Surface
import android.view.View
import android.view.Window
import androidx.camera.camera2.compat.quirk.StillCaptureFlashStopRepeatingQuirk
import androidx.datastore.preferences.protobuf.ByteString
import b0.MessageChannel
import ba.SuspendBlock
import com.google.common.reflect.TypeToken
import com.google.common.util.concurrent.ListenableFuture
import g2.DeferredCompletionListener
import h9.EnumEntries
import k0.WindowCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.withTimeoutOrNull
import l1.FutureSafeTrigger
import l1.ResolvableFuture
import l1.ResolvableFutureBuilder
import l8.BinaryMessenger
import l8.MessageCodec
import m.DeferredFuture
import m.ErrorReporter
import m.TemplateFormatter
import o.QuirkRegistry
import q8.FocusMeteringActionApi
import q8.FocusMeteringHandlerAdapter
import q8.StandardMessageCodec
import q8.SystemServicesHandlerAdapter
import q8.SystemServicesManagerApi
import r1.ImageWriterCompat
import t2.Assertions
import u.CaptureConfigData
import u.CaptureMetadataInfo
import u.ImageFormatInfo
import u.SharedKeyHolder
import x.MainThreadChecks
import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.logging.Level
import java.util.logging.Logger
import a0.ImageReleaseListener

/**
 * Declares two abstract members for subclasses to implement; every shared helper lives in the
 * companion object, so callers use it without an instance.
 */
abstract class Utils {
    abstract fun findViewById(id: Int): View?

    abstract fun isAvailable(): Boolean

    companion object {

        /**
         * Chooses a path by SDK level: API 35 and up, and API 30 to 34, hand off to WindowCompat;
         * only older levels edit the decor view flags here. Passing true shows the bars by
         * clearing the flags, and passing false hides them by setting the flags. For example,
         * flags 0 with visible false become 1792.
         */
        fun setSystemBarsVisible(window: Window?, visible: Boolean) {
            val sdkInt = Build.VERSION.SDK_INT
            if (sdkInt >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                WindowCompat.setSystemBarsVisibleApi35(window, visible)
                return
            }
            if (sdkInt >= Build.VERSION_CODES.R) {
                WindowCompat.setSystemBarsVisibleApi30(window, visible)
                return
            }
            // Only this legacy path needs a window, and it throws if window is null; the API 30
            // and up branches pass window on without checking it.
            val decorView = window!!.decorView
            val systemUiVisibility = decorView.systemUiVisibility
            val flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility =
                if (visible) systemUiVisibility and flags.inv() else systemUiVisibility or flags
        }

        /**
         * Registers one channel for each builder operation (default constructor, withMode,
         * addPoint, addPointWithMode, disableAutoCancel, build). Each adapter gets an index from 0
         * to 5 that tells it which operation to dispatch. Passing a null API clears the handler on
         * all six channels, which is how the builder is unregistered.
         */
        fun setUpFocusMeteringActionBuilder(binaryMessenger: BinaryMessenger, focusMeteringActionApi: FocusMeteringActionApi?) {
            // The codec comes from the API's own factory. When the API is null, a
            // StandardMessageCodec is used only to build the channels whose handlers are about to
            // be cleared.
            val messageCodec: MessageCodec = if (focusMeteringActionApi != null) {
                focusMeteringActionApi.codecFactory.create()
            } else {
                StandardMessageCodec(0)
            }
            var basicMessageChannel = MessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.camera_android_camerax.FocusMeteringActionBuilder.pigeon_defaultConstructor",
                messageCodec,
                null,
                11
            )
            if (focusMeteringActionApi != null) {
                basicMessageChannel.setMessageHandler(FocusMeteringHandlerAdapter(focusMeteringActionApi, 0))
            } else {
                basicMessageChannel.setMessageHandler(null)
            }
            // The variable is reused for each channel. Each channel's handler is installed before
            // the next channel is built, so the earlier channel stays registered through the
            // messenger.
            basicMessageChannel = MessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.camera_android_camerax.FocusMeteringActionBuilder.withMode",
                messageCodec,
                null,
                11
            )
            if (focusMeteringActionApi != null) {
                basicMessageChannel.setMessageHandler(FocusMeteringHandlerAdapter(focusMeteringActionApi, 1))
            } else {
                basicMessageChannel.setMessageHandler(null)
            }
            basicMessageChannel = MessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.camera_android_camerax.FocusMeteringActionBuilder.addPoint",
                messageCodec,
                null,
                11
            )
            if (focusMeteringActionApi != null) {
                basicMessageChannel.setMessageHandler(FocusMeteringHandlerAdapter(focusMeteringActionApi, 2))
            } else {
                basicMessageChannel.setMessageHandler(null)
            }
            basicMessageChannel = MessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.camera_android_camerax.FocusMeteringActionBuilder.addPointWithMode",
                messageCodec,
                null,
                11
            )
            if (focusMeteringActionApi != null) {
                basicMessageChannel.setMessageHandler(FocusMeteringHandlerAdapter(focusMeteringActionApi, 3))
            } else {
                basicMessageChannel.setMessageHandler(null)
            }
            basicMessageChannel = MessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.camera_android_camerax.FocusMeteringActionBuilder.disableAutoCancel",
                messageCodec,
                null,
                11
            )
            if (focusMeteringActionApi != null) {
                basicMessageChannel.setMessageHandler(FocusMeteringHandlerAdapter(focusMeteringActionApi, 4))
            } else {
                basicMessageChannel.setMessageHandler(null)
            }
            basicMessageChannel = MessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.camera_android_camerax.FocusMeteringActionBuilder.build",
                messageCodec,
                null,
                11
            )
            if (focusMeteringActionApi != null) {
                basicMessageChannel.setMessageHandler(FocusMeteringHandlerAdapter(focusMeteringActionApi, 5))
            } else {
                basicMessageChannel.setMessageHandler(null)
            }
        }

        /**
         * Same pattern as the focus-metering setup, applied to three channels: the default
         * constructor, requestCameraPermissions and getTempFilePath. The adapter indexes 0 to 2
         * match that order, and a null API clears all three handlers.
         */
        fun setUpSystemServicesManager(binaryMessenger: BinaryMessenger, systemServicesManagerApi: SystemServicesManagerApi?) {
            val messageCodec: MessageCodec = if (systemServicesManagerApi != null) {
                systemServicesManagerApi.codecFactory.create()
            } else {
                StandardMessageCodec(0)
            }
            var basicMessageChannel = MessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.camera_android_camerax.SystemServicesManager.pigeon_defaultConstructor",
                messageCodec,
                null,
                11
            )
            if (systemServicesManagerApi != null) {
                basicMessageChannel.setMessageHandler(SystemServicesHandlerAdapter(systemServicesManagerApi, 0))
            } else {
                basicMessageChannel.setMessageHandler(null)
            }
            basicMessageChannel = MessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.camera_android_camerax.SystemServicesManager.requestCameraPermissions",
                messageCodec,
                null,
                11
            )
            if (systemServicesManagerApi != null) {
                basicMessageChannel.setMessageHandler(SystemServicesHandlerAdapter(systemServicesManagerApi, 1))
            } else {
                basicMessageChannel.setMessageHandler(null)
            }
            basicMessageChannel = MessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.camera_android_camerax.SystemServicesManager.getTempFilePath",
                messageCodec,
                null,
                11
            )
            if (systemServicesManagerApi != null) {
                basicMessageChannel.setMessageHandler(SystemServicesHandlerAdapter(systemServicesManagerApi, 2))
            } else {
                basicMessageChannel.setMessageHandler(null)
            }
        }

        /**
         * Returns true only when the quirk is registered and the list contains both a config whose
         * metadata type is 2 and a config whose AE mode is 2 or 3; these may be the same config or
         * two different ones. An empty list returns false, and a null element throws at the
         * non-null assertion.
         */
        fun isFlashStopRepeatingNeeded(arrayList: ArrayList<CaptureConfigData?>): Boolean {
            val quirk: StillCaptureFlashStopRepeatingQuirk? = QuirkRegistry.getInstance().get(StillCaptureFlashStopRepeatingQuirk::class.java)
            if (quirk == null) {
                return false
            }
            // Two independent flags are collected across the whole list instead of returning
            // early, because the two conditions may be met by different configs.
            val iterator: Iterator<CaptureConfigData?> = arrayList.iterator()
            var hasCaptureRequest = false
            var hasFlashPrecapture = false
            while (iterator.hasNext()) {
                val captureConfig = iterator.next()
                val captureMetadataInfo: CaptureMetadataInfo? = captureConfig!!.metadataInfo
                if (captureMetadataInfo != null && captureMetadataInfo.type == 2) {
                    hasCaptureRequest = true
                }
                // A config that does not set the AE mode key yields null and adds nothing to the
                // flash flag.
                val num = captureConfig.parameters.get(CaptureRequest.CONTROL_AE_MODE) as Int?
                if (num != null) {
                    if (num == CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH || num == CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH) {
                        hasFlashPrecapture = true
                    }
                }
            }
            return hasCaptureRequest && hasFlashPrecapture
        }

        /**
         * Fills the Google ID option bundle under fixed keys. Only the server client ID, nonce,
         * account filter and auto-select come from the caller. Linked service ID, token deposition
         * scopes and hosted domain filter are always null, and verified phone number is always
         * false.
         */
        fun createGoogleIdRequestBundle(serverClientId: String, nonce: String?, filterByAuthorizedAccounts: Boolean, autoSelectEnabled: Boolean): Bundle {
            val bundle = Bundle()
            bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_SERVER_CLIENT_ID", serverClientId)
            bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_NONCE", nonce)
            bundle.putBoolean("com.google.android.libraries.identity.googleid.BUNDLE_KEY_FILTER_BY_AUTHORIZED_ACCOUNTS", filterByAuthorizedAccounts)
            bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_LINKED_SERVICE_ID", null)
            bundle.putStringArrayList("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN_DEPOSITION_SCOPES", null)
            bundle.putBoolean("com.google.android.libraries.identity.googleid.BUNDLE_KEY_REQUEST_VERIFIED_PHONE_NUMBER", false)
            bundle.putBoolean("com.google.android.libraries.identity.googleid.BUNDLE_KEY_AUTO_SELECT_ENABLED", autoSelectEnabled)
            bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_HOSTED_DOMAIN_FILTER", null)
            return bundle
        }

        /**
         * Builds a resolvable future and links it to the deferred through a completion listener,
         * so the future settles when the deferred finishes. The builder must hold the
         * future before the listener is registered, because the listener completes the future
         * through the builder.
         */
        fun asListenableFuture(deferred: Deferred<Any?>): ListenableFuture<Any?> {
            val builder = ResolvableFutureBuilder<Any?>()
            builder.safeTrigger = FutureSafeTrigger()
            val future = ResolvableFuture<Any?>(builder)
            builder.future = future
            builder.message = DeferredFuture::class.java
            return try {
                // If registering the listener throws, the exception is stored in the returned
                // future and is not thrown to the caller, so callers always get a future back.
                deferred.invokeOnCompletion(DeferredCompletionListener(3, builder, deferred))
                // The descriptive message is set only after registration succeeds; until then the
                // builder holds the DeferredFuture class.
                builder.message = "Deferred.asListenableFuture"
                future
            } catch (e: Exception) {
                future.setException(e)
                future
            }
        }

        /**
         * Runs the block with a time limit of timeoutMillis. The result is false both on timeout
         * and when the block finishes with a null result, because withTimeoutOrNull returns null
         * in both cases.
         */
        suspend fun awaitWithTimeout(coroutineScope: CoroutineScope, timeoutMillis: Long): Boolean {
            return withTimeoutOrNull(timeoutMillis, SuspendBlock(coroutineScope, null, 1)) != null
        }

        /**
         * The check receives the result of isMainThread along with the error message to use when
         * it is false.
         */
        fun checkMainThread() {
            MainThreadChecks.checkCondition("Not in application's main thread", isMainThread())
        }

        /**
         * Only a null reference triggers the assertion; any other value passes with no effect.
         */
        fun checkNonNullProvides(obj: Any?) {
            if (obj === null) {
                Assertions.fail("Cannot return null from a non-@Nullable @Provides method")
            }
        }

        /**
         * Sorts null before any non-null value. The same reference, including two nulls, compares
         * as 0. For example, (null, "a") gives -1, ("a", null) gives 1, and two non-null values
         * use compareTo.
         */
        fun compareNullable(comparable: Comparable<Any?>?, comparable2: Comparable<Any?>?): Int {
            if (comparable === comparable2) {
                return 0
            }
            if (comparable == null) {
                return -1
            }
            return if (comparable2 == null) 1 else comparable.compareTo(comparable2)
        }

        /**
         * Returns one holder per name for the whole process, creating it the first time the name
         * is seen. Synchronizing on the cache makes the lookup and insert a single step, so two
         * threads asking for the same name get the same holder.
         */
        fun getOrCreateSharedKey(str: String, typeToken: TypeToken<Any>): SharedKeyHolder<*> {
            val map = SharedKeyHolder.cache
            synchronized(map) {
                var cached = map.get(str)
                if (cached == null) {
                    cached = SharedKeyHolder<Any>(str, typeToken)
                    map.put(str, cached)
                }
                // A name is bound to the type it was first registered with. Asking again with a
                // type token that is not equal to it throws IllegalStateException and leaves the
                // cache unchanged.
                if (cached.typeToken != typeToken) {
                    throw IllegalStateException("Check failed.")
                }
                return cached
            }
        }

        /**
         * On API 29 and up the writer is created with the requested format. Older versions cannot
         * take a format, so it is dropped with a warning and a writer holding one image is created
         * instead. The returned listener is bound to the writer and inputId, and release
         * callbacks arrive on the given handler.
         */
        fun createImageWriter(surface: Surface?, inputId: Int, imageFormatInfo: ImageFormatInfo?, handler: Handler): ImageReleaseListener {
            val sdkInt = Build.VERSION.SDK_INT
            // The format info must be non-null on every API level, because its format is read
            // before the version branch.
            val format = imageFormatInfo!!.format
            val imageWriter: ImageWriter
            if (sdkInt >= Build.VERSION_CODES.Q) {
                imageWriter = ImageWriterCompat.newInstance(format, surface);
            } else {
                Log.w("CXCP", "Ignoring format (" + ImageFormatInfo.formatName(format) + ") for " + ("Input-" + inputId) + ". Android " + sdkInt + " does not support creating ImageWriters with formats. This may lead to unexpected behaviors.")
                imageWriter = ImageWriter.newInstance(surface!!, 1);
            }
            val imageReleaseListener = ImageReleaseListener(imageWriter, inputId)
            imageWriter.setOnImageReleasedListener(imageReleaseListener, handler)
            return imageReleaseListener
        }

        /**
         * length is how many bytes of the array to decode, and maxSize is the largest allowed
         * dimension, with -1 meaning full size. The image is decoded once and then rotated upright
         * using its EXIF orientation.
         */
        @Throws(IOException::class)
        fun decodeBitmapWithOrientation(bytes: ByteArray?, length: Int, maxSize: Int): Bitmap {
            var options: BitmapFactory.Options? = null
            var i3 = 0
            if (maxSize != -1) {
                val options2 = BitmapFactory.Options()
                options2.inJustDecodeBounds = true
                // This first pass decodes only the bounds, so the image size is known without
                // allocating pixels.
                BitmapFactory.decodeByteArray(bytes, 0, length, options2)
                var max = Math.max(options2.outWidth, options2.outHeight)
                options2.inJustDecodeBounds = false
                options2.inSampleSize = 1
                // Doubles the sample size until the halved longest side is no longer above the
                // limit. For example, a 4000x3000 image with limit 1000 goes 4000, 2000, 1000,
                // which gives inSampleSize 4 and a 1000x750 bitmap.
                while (max > maxSize) {
                    options2.inSampleSize *= 2
                    max /= 2
                }
                options = options2
            }
            val decodeByteArray: Bitmap? = BitmapFactory.decodeByteArray(bytes, 0, length, options)
            options?.inSampleSize = 1
            // Corrupt or unsupported data makes the decoder return null, and that is turned into
            // an IllegalStateException instead of a null result.
            if (decodeByteArray == null) {
                throw ExceptionBuilder.withMessage(IllegalStateException(), "Could not decode image data")
            }
            // EXIF is read from a new stream over the whole array, separate from the bitmap
            // decode. The stream is closed once the reader has been built.
            val exif = ByteArrayInputStream(bytes).use { ExifInterface(it) }
            // A missing Orientation tag defaults to 1, which leaves the rotation at 0.
            val attributeInt = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            // Maps EXIF orientation values to clockwise degrees: 3 and 4 give 180, 6 and 7 give
            // 90, 5 and 8 give 270. Any other value leaves 0. Mirrored values get the same
            // rotation as their unmirrored partners, and no flip is applied.
            when (attributeInt) {
                ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                    i3 = 180
                }

                ExifInterface.ORIENTATION_TRANSPOSE, ExifInterface.ORIENTATION_ROTATE_270 -> {
                    i3 = 270
                }

                ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_TRANSVERSE -> {
                    i3 = 90
                }
            }
            // With no rotation, the decoded bitmap is returned as is, which avoids a copy.
            if (i3 == 0) {
                return decodeByteArray;
            }
            // Creates a rotated copy of the full bitmap without filtering. For 90 and 270 degrees
            // the width and height of the result are swapped.
            return Bitmap.createBitmap(decodeByteArray, 0, 0, decodeByteArray.width, decodeByteArray.height, Matrix().apply { postRotate(i3.toFloat()) }, false);
        }

        @JvmStatic
        fun <T : Enum<T>> createEnumEntries(entries: Array<T>): EnumEntries<T> {
            return EnumEntries(entries)
        }

        /**
         * Turns each byte into printable ASCII with C-style escapes. Double quote, single quote
         * and backslash get a backslash. Bytes 7 to 13 use their letter escapes. Other bytes below
         * 32 or above 126 become a three-digit octal escape. The builder is sized to the byte
         * count, but escapes can make the string longer.
         */
        fun escapeBytes(bytes: ByteString): String {
            val sb = StringBuilder(bytes.size())
            for (i in 0 until bytes.size()) {
                val byteValue: Byte = bytes.byteAt(i)
                if (byteValue.toInt() == 34) {
                    sb.append("\\\"")
                } else if (byteValue.toInt() == 39) {
                    sb.append("\\'")
                } else if (byteValue.toInt() != 92) {
                    when (byteValue.toInt()) {
                        7 -> sb.append("\\a")
                        8 -> sb.append("\\b")
                        9 -> sb.append("\\t")
                        10 -> sb.append("\\n")
                        11 -> sb.append("\\v")
                        12 -> sb.append("\\f")
                        13 -> sb.append("\\r")
                        else -> if (byteValue.toInt() < 32 || byteValue.toInt() > 126) {
                            // Non-printable bytes become a three-digit octal escape
                            val s = (byteValue.toInt() and 255).toString(8)
                            sb.append('\\')
                            if (s.length == 1) {
                                sb.append('0')
                                sb.append('0')
                            } else if (s.length == 2) {
                                sb.append('0')
                            }
                            sb.append(s)
                        } else {
                            sb.append(byteValue.toInt().toChar())
                        }
                    }
                } else {
                    sb.append("\\\\")
                }
            }
            return sb.toString()
        }

        /**
         * Returns the wrapper class for a primitive raw type, with void mapped to Void, so the
         * result can be used with instance checks and casts. Classes that are not primitive are
         * returned unchanged.
         */
        fun getBoxedClass(typeToken: TypeToken<Any>): Class<*> {
            var clsCastIfPossible: Class<*> = typeToken.rawType

            if (clsCastIfPossible.isPrimitive) {
                when (clsCastIfPossible.name) {
                    "boolean" -> clsCastIfPossible = Boolean::class.javaObjectType
                    "byte" -> clsCastIfPossible = Byte::class.javaObjectType
                    "char" -> clsCastIfPossible = Char::class.javaObjectType
                    "double" -> clsCastIfPossible = Double::class.javaObjectType
                    "float" -> clsCastIfPossible = Float::class.javaObjectType
                    "int" -> clsCastIfPossible = Int::class.javaObjectType
                    "long" -> clsCastIfPossible = Long::class.javaObjectType
                    "short" -> clsCastIfPossible = Short::class.javaObjectType
                    "void" -> clsCastIfPossible = Void::class.java
                }
            }
            return clsCastIfPossible
        }

        /**
         * Returns the nested bundle stored under the key. When it is absent, the error reporter
         * gets a message naming the key, and null is returned if the reporter returns.
         */
        fun requireBundle(str: String?, bundle: Bundle): Bundle? {
            val bundle2 = bundle.getBundle(str)
            if (bundle2 != null) {
                return bundle2
            }
            ErrorReporter.reportError(TemplateFormatter.format("No valid saved state was found for the key '", str, "'. It may be missing, null, or not of the expected type. This can occur if the value was saved with a different type or if the saved state was modified unexpectedly."))

            return null
        }

        /**
         * Compares threads by identity against the main looper's thread, so the answer does not
         * depend on any handler or looper being set up on the current thread.
         */
        fun isMainThread(): Boolean {
            return Looper.getMainLooper().thread === Thread.currentThread()
        }

        /**
         * Replaces each %s in order with the next argument. Placeholders left without an argument
         * stay as literal %s, and leftover arguments are added in brackets. For example, ("a %s b
         * %s", 1) gives "a 1 b %s", and ("x %s", 1, 2, 3) gives "x 1 [2, 3]". A null template
         * becomes the text "null".
         */
        fun formatTemplate(str: String?, vararg objArr: Any?): String {
            val charSequence = str.toString()
            // The capacity guess allows 16 characters for each argument on top of the template
            // length; a bigger result only makes the builder grow.
            val sb = StringBuilder((objArr.size * 16) + charSequence.length)
            var i = 0
            var i2 = 0
            while (i < objArr.size) {
                val indexOf = charSequence.indexOf("%s", i2)
                if (indexOf == -1) {
                    break
                }
                sb.append(charSequence, i2, indexOf)
                sb.append(safeToString(objArr[i]))
                i++
                i2 = indexOf + 2
            }
            // Copies the rest of the template after the last placeholder used, or the whole
            // template if nothing was replaced.
            sb.append(charSequence, i2, charSequence.length)
            if (i < objArr.size) {
                var str2 = " ["
                while (i < objArr.size) {
                    sb.append(str2)
                    sb.append(safeToString(objArr[i]))
                    i++
                    str2 = ", "
                }
                sb.append(']')
            }
            return sb.toString()
        }

        /**
         * Never lets a failing toString escape. Null becomes "null", and a toString that throws is
         * logged as a warning and replaced with a marker such as "<Foo@1a2b threw
         * IllegalStateException>". Only Exception is caught, so Errors still propagate.
         */
        fun safeToString(obj: Any?): String {

            if (obj === null) {
                return "null"
            }
            try {
                return obj.toString()
            } catch (e: Exception) {
                // The identity hash is used here instead of hashCode, because hashCode could be
                // overridden and could throw as well.
                val str = obj.javaClass.name + '@' + Integer.toHexString(
                    System.identityHashCode(obj)
                )
                Logger.getLogger("com.google.common.base.Strings").log(
                    Level.WARNING,
                    "Exception during lenientFormat for $str",
                    e
                )

                return "<" + str + " threw " + e.javaClass.name + ">"
            }
        }

        /**
         * The scope must also be a Job; otherwise the cast throws. When the scope
         * completes, a listener in mode 2 is called with both the scope and the emitter.
         */
        fun collectAsync(coroutineScope: CoroutineScope, flowEmitter: Deferred<Any?>) {
            (coroutineScope as Job).invokeOnCompletion(DeferredCompletionListener(2, coroutineScope, flowEmitter))
        }

        /**
         * Runs the given [runnable] on the main thread.
         *
         * If the current thread is the main thread, the runnable is run inline;
         * otherwise it is posted to the main looper.
         */
        fun runOnMainThread(runnable: Runnable) {
            // The inline path runs before this call returns. The posted path runs later, so the
            // caller must not rely on the work having finished.
            if (isMainThread()) {
                // We can run directly in this case since we're already on the main thread.
                runnable.run()
                return
            }
            // Handler.post returns false when the main looper is quitting and will not take the
            // runnable, and that false result is what the check receives.
            MainThreadChecks.checkCondition(
                "Unable to post to main thread",
                Handler(Looper.getMainLooper()).post(runnable)
            )
        }
    }
}
