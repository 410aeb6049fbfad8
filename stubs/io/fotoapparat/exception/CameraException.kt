// Stand-in for the camera library fotoapparat (io.fotoapparat, not served here): the camera could
// not be opened or could not take a picture.
package io.fotoapparat.exception

class CameraException(message: String) : RuntimeException(message)
