package net.belvevo.yacla.annotation

/**
 * Logs [message] as a warning when the field ends up null.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Warn(val message: String)
