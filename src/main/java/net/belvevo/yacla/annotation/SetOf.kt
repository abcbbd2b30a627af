package net.belvevo.yacla.annotation

/**
 * Turns a collection into a set; an empty one counts as null.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class SetOf
