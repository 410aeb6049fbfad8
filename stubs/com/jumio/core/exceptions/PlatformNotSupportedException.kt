// Stand-in for the Jumio ID-verification SDK (com.jumio, a vendor SDK that no registry here
// serves): raised when the SDK is created on a device without a camera.
package com.jumio.core.exceptions

class PlatformNotSupportedException(message: String) : Exception(message)
