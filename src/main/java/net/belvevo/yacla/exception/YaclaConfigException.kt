package net.belvevo.yacla.exception

/**
 * Thrown when a config cannot be mapped onto its class.
 */
class YaclaConfigException(
    message: String,
    cause: Throwable? = null
) : RuntimeException(message, cause)
