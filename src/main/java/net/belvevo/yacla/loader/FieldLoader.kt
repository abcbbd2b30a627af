package net.belvevo.yacla.loader

/**
 * Turns a raw config value into the value of a field marked with
 * [net.belvevo.yacla.annotation.Loader]; the result is still coerced to the field type.
 */
public interface FieldLoader {
    public fun load(value: Any): Any?
}
