package burda.flowtronic

/**
 * Identifies this permission request when its result is returned.
 */
private const val PERMISSION_REQUEST_CODE = 1
