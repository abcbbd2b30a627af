package net.belvevo.yacla

/**
 * Simple wrapper for a value that may be null.
 * Used by [Type].
 *
 * @param T The type of the value.
 * @property value The wrapped value.
 */
public data class TypeWrapper<T>(val value: T?)
