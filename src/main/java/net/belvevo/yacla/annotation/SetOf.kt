package net.belvevo.yacla.annotation

/**
 * Drops a collection's duplicates, keeping a list a list; an empty one counts as null.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class SetOf
