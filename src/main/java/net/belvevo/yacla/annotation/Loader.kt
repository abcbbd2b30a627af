package net.belvevo.yacla.annotation

import kotlin.reflect.KClass
import net.belvevo.yacla.loader.FieldLoader

/**
 * Loads the raw value of a field through a [FieldLoader] before it is coerced.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Loader(val value: KClass<out FieldLoader>)
