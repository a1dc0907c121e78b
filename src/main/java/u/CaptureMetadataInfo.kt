/*
 * Holds the integer type tag of one capture request's metadata.
 */
package u

class CaptureMetadataInfo(val type: Int)
