package image

/** What the camera reported when it could not open or take a picture. */
class CapturedImage(val error: Throwable)
