package net.belvevo.yacla.logger

/**
 * Receives the messages of a loader and its mapper; the caller hands one in.
 */
public interface YaclaLogger {
    public fun info(message: String)

    public fun warn(message: String)
}
