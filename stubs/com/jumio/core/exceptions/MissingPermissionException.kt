// Stand-in for the Jumio ID-verification SDK (com.jumio, a vendor SDK that no registry here
// serves): raised when the SDK is created without the camera permission it scans with.
package com.jumio.core.exceptions

class MissingPermissionException(message: String) : Exception(message)
