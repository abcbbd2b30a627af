package net.belvevo.yacla.annotation

/**
 * Rejects a number outside [min, max], both bounds inclusive.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Range(val min: Double, val max: Double)
