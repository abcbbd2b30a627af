package net.belvevo.yacla.annotation

/**
 * Rejects a blank string.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class NotBlank
