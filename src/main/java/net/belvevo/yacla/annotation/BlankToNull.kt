package net.belvevo.yacla.annotation

/**
 * Turns a blank string into null.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class BlankToNull
