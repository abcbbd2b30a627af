package net.belvevo.yacla.loader

/**
 * Holds a config of type [T] loaded from a file.
 */
public interface ConfigLoader<T> {
    public fun getConfig(): T

    /**
     * Reads the file again and returns this loader.
     */
    public fun reload(): ConfigLoader<T>

    /**
     * Updates the file through an update strategy; true if it changed.
     */
    public fun updateConfig(): Boolean
}
