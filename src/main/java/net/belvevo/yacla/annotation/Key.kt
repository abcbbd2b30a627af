package net.belvevo.yacla.annotation

/**
 * Names the config key of a field.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Key(val value: String)
