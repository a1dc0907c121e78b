package u

import android.hardware.camera2.CaptureRequest

/** One capture request's metadata and parameters. */
class CaptureConfigData(val metadataInfo: CaptureMetadataInfo?, val parameters: Map<CaptureRequest.Key<*>, Any?>)
