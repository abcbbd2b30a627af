/*
 * Converts a loosely typed map, such as parsed configuration text, into an instance of a Kotlin
 * class by calling its primary constructor through reflection. map matches each constructor
 * parameter to a key and passes the raw value to processParam, which runs any loader, type
 * coercion and the annotation rules in a fixed order. coerce converts values to the parameter's
 * declared type, and it calls map again for nested classes, so errors carry a dotted field path.
 * Every failure is raised as YaclaConfigException, and the message includes the source name.
 */
package net.belvevo.yacla.mapping

import java.math.BigDecimal
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass
import kotlin.reflect.KParameter
import kotlin.reflect.KType
import kotlin.reflect.full.createInstance
import kotlin.reflect.full.primaryConstructor

import net.belvevo.yacla.annotation.BlankToNull
import net.belvevo.yacla.annotation.Key
import net.belvevo.yacla.annotation.Loader
import net.belvevo.yacla.annotation.NotBlank
import net.belvevo.yacla.annotation.Range
import net.belvevo.yacla.annotation.SetOf
import net.belvevo.yacla.annotation.Warn
import net.belvevo.yacla.exception.YaclaConfigException
import net.belvevo.yacla.logger.YaclaLogger

class ConfigMapper(
    private val logger: YaclaLogger? = null,
    private val source: String = "<memory>"
) {

    /**
     * Parameters with no matching key are left out of args when they are optional, so callBy uses
     * their Kotlin default values; path is the dotted prefix for nested fields and is empty at the
     * top level.
     */
    fun <C : Any> map(clazz: Class<C>, rawMap: Map<String, Any?>, path: String = ""): C {
        val ctor = clazz.kotlin.primaryConstructor
            ?: throw YaclaConfigException("Config class ${clazz.simpleName} must have a primary constructor")

        // Lookup ignores case; if two raw keys differ only in case, the later entry in iteration
        // order replaces the earlier one.
        val normalizedMap = rawMap.mapKeys { it.key.lowercase() }
        val args = mutableMapOf<KParameter, Any?>()

        for (param in ctor.parameters) {
            val paramName = param.name ?: continue
            val key = resolveKey(param, paramName, normalizedMap)
            val value = if (key != null) normalizedMap[key] else null
            val fieldPath = if (path.isEmpty()) paramName else "$path.$paramName"
            val processed = processParam(param, value, fieldPath)

            // A null from processParam can mean three things: an explicit null, no key, or a value
            // that a rule cleared (blank with @BlankToNull, or an empty @SetOf collection). A
            // cleared value falls to the last branch, so an optional parameter gets its default.
            if (processed != null) {
                args[param] = processed
            } else if (key != null && value == null) {
                if (param.type.isMarkedNullable) {
                    args[param] = null
                } else {
                    throw YaclaConfigException("Field '$fieldPath' cannot be null in config file: $source")
                }
            } else if (!param.isOptional) {
                if (param.type.isMarkedNullable) {
                    args[param] = null
                } else {
                    throw YaclaConfigException("Required field '$fieldPath' is missing or null in config file: $source")
                }
            }
        }

        try {
            // Exceptions thrown while the constructor runs, such as a failed require in an init
            // block, are wrapped with the class name and path.
            return ctor.callBy(args)
        } catch (ex: Exception) {
            throw YaclaConfigException(
                "Failed to construct ${clazz.simpleName} at '$path' in config file: $source",
                ex
            )
        }
    }

    private fun processParam(param: KParameter, rawValue: Any?, path: String): Any? {
        val annotations = param.annotations
        var value = rawValue

        // =====================
        // loader
        // =====================
        val loaderAnnotation = annotations.filterIsInstance<Loader>().firstOrNull()
        if (loaderAnnotation != null && value != null) {
            // createInstance needs a constructor that takes no arguments, and a new loader
            // instance is created for each parameter that is processed.
            val loader = loaderAnnotation.value.createInstance()
            value = loader.load(value)
        }

        if (value != null) {
            // Coercion runs before the blank checks, so a non-string value bound to a String
            // parameter, such as 5, is already "5" when those checks run.
            value = coerce(value, param.type, path)
        }

        // =====================
        // blank to null
        // =====================
        if (annotations.any { it is BlankToNull } && value is String && value.isBlank()) {
            // This runs before the @NotBlank check, so a parameter with both annotations gets null
            // for a blank value instead of an error.
            value = null
        }

        // =====================
        // notBlank
        // =====================
        if (annotations.any { it is NotBlank } && value is String && value.isBlank()) {
            throw YaclaConfigException("Field '$path' must not be blank in config file: $source")
        }

        // =====================
        // range
        // =====================
        annotations.filterIsInstance<Range>().firstOrNull()?.let { r ->
            validateRange(path, value, r)
        }

        // =====================
        // SetOf
        // =====================
        if (annotations.any { it is SetOf } && value is Collection<*>) {
            // Duplicates are dropped, a List stays a list, and an empty collection becomes null,
            // which then counts as a null value for Warn and for null handling in map.
            value = (if (value is List<*>) value.distinct() else value.toSet()).ifEmpty { null }
        }

        // =====================
        // warn annotation
        // =====================
        if (value == null) {
            // Only the first @Warn is used, and it fires for both a missing value and a cleared
            // one.
            annotations.filterIsInstance<Warn>().firstOrNull()?.let {
                logger?.warn(it.message)
            }
        }

        return value
    }

    private fun coerce(value: Any?, targetType: KType, path: String): Any? {
        if (value == null) {
            if (targetType.isMarkedNullable) return null
            invalid(path, targetType)
        }

        val kc = targetType.classifier as? KClass<*> ?: invalid(path, targetType)

        if (kc == List::class || kc == MutableList::class || kc == Set::class || kc == MutableSet::class) {
            // A single scalar is wrapped, so "a" for List<String> becomes ["a"], and element paths
            // read like tags[0].
            val elements = (value as? Collection<*>) ?: listOf(value)
            val converted = elements.mapIndexed { index, element ->
                coerce(element, targetType.elementType(0), "$path[$index]")
            }
            // For a Set, elements that become equal after conversion are merged.
            return if (kc == Set::class || kc == MutableSet::class) converted.toMutableSet() else converted.toMutableList()
        }

        if (kc == Map::class || kc == MutableMap::class) {
            val source = value as? Map<*, *> ?: invalid(path, targetType)
            val converted = LinkedHashMap<Any?, Any?>()
            source.forEach { (key, entryValue) ->
                val convertedKey = coerce(key, targetType.elementType(0), "$path.<key>")
                if (converted.containsKey(convertedKey)) {
                    // Two raw keys that convert to the same key are rejected, for example "1" and
                    // "01" for Map<Int, *>.
                    invalid(path, targetType)
                }
                converted[convertedKey] = coerce(entryValue, targetType.elementType(1), "$path[$key]")
            }
            return converted
        }

        if (kc == Double::class) {
            // Double and Float are checked before isInstance, so even an existing Double NaN or
            // infinity is rejected; text such as "1e3" parses to 1000.0.
            return value.toString().toDoubleOrNull()?.takeIf { it.isFinite() } ?: invalid(path, targetType)
        }

        if (kc == Float::class) {
            return value.toString().toFloatOrNull()?.takeIf { it.isFinite() } ?: invalid(path, targetType)
        }

        // Exact type matches pass through unchanged, including the nested Any types that
        // elementType supplies.
        if (kc.isInstance(value)) {
            return value
        }

        if (kc == String::class) {
            return value.toString()
        }

        if (kc == Byte::class || kc == Short::class || kc == Int::class || kc == Long::class) {
            return try {
                // Parsing through BigDecimal accepts "42.0" as Int 42. "42.5" and "3000000000" for
                // Int throw ArithmeticException, and non-numeric text throws
                // NumberFormatException.
                val decimal = BigDecimal(value.toString())
                when (kc) {
                    Byte::class -> decimal.byteValueExact()
                    Short::class -> decimal.shortValueExact()
                    Int::class -> decimal.intValueExact()
                    else -> decimal.longValueExact()
                }
            } catch (ex: ArithmeticException) {
                invalid(path, targetType, ex)
            } catch (ex: NumberFormatException) {
                invalid(path, targetType, ex)
            }
        }

        if (kc == Boolean::class) {
            // After lowercasing, only "true" and "false" are accepted, so "yes" or "1" fails.
            return value.toString().lowercase().toBooleanStrictOrNull() ?: invalid(path, targetType)
        }

        // Enum constants match by name regardless of case.
        if (kc.java.isEnum) {
            return kc.java.enumConstants
                .firstOrNull { (it as Enum<*>).name.equals(value.toString(), ignoreCase = true) }
                ?: invalid(path, targetType)
        }

        if (value is Map<*, *> && kc.primaryConstructor != null) {
            // Nested maps must have only string keys, because map looks up keys by lowercased
            // strings.
            if (value.keys.any { it !is String }) invalid(path, targetType)
            @Suppress("UNCHECKED_CAST")
            return map(kc.java as Class<Any>, value as Map<String, Any?>, path)
        }

        invalid(path, targetType)
    }

    private fun validateRange(path: String, value: Any?, range: Range) {
        if (value == null) {
            return
        }

        // Only the six primitive number types are accepted, so any other value fails here and is
        // not compared.
        val numericValue = when (value) {
            is Byte -> value.toDouble()
            is Short -> value.toDouble()
            is Int -> value.toDouble()
            is Long -> value.toDouble()
            is Float -> value.toDouble()
            is Double -> value
            else -> throw YaclaConfigException("Field '$path' uses @Range but is not numeric in config file: $source")
        }
        // The finiteness check comes first because BigDecimal cannot parse "NaN" or "Infinity".
        // Comparing BigDecimal values keeps large Long values exact, where a Double comparison
        // would round them.
        if (!numericValue.isFinite() ||
            BigDecimal(value.toString()) < BigDecimal.valueOf(range.min) ||
            BigDecimal(value.toString()) > BigDecimal.valueOf(range.max)
        ) {
            throw YaclaConfigException(
                "Field '$path' is out of range [${range.min}, ${range.max}] in config file: $source"
            )
        }
    }

    /**
     * Tries to resolve a config key for the given param:
     * 1. Explicit @Key (lowercase)
     * 2. Lowercase param name
     * 3. camelCase → snake_case
     * 4. camelCase → kebab-case
     */
    private fun resolveKey(
        param: KParameter,
        paramName: String,
        map: Map<String, Any?>
    ): String? {
        // Explicit @Key has highest priority
        param.annotations.filterIsInstance<Key>().firstOrNull()?.let {
            // An @Key that is not present in the map does not fail; lookup goes on with the names
            // derived from the parameter name.
            val k = it.value.lowercase()
            if (map.containsKey(k)) return k
        }

        // The linked set keeps the order given and drops duplicates. For maxRetries the candidates
        // are maxretries, max_retries and max-retries, while a single word such as port gives one
        // candidate.
        val candidates = linkedSetOf(
            paramName.lowercase(),
            camelToSnake(paramName),
            camelToKebab(paramName)
        )

        return candidates.firstOrNull { map.containsKey(it) }
    }

    /**
     * Only a lowercase letter followed by an uppercase letter is split, so parseHTTPUrl becomes
     * parse_httpurl.
     */
    private fun camelToSnake(name: String): String =
        name.replace(Regex("([a-z])([A-Z])"), "$1_$2").lowercase()

    private fun camelToKebab(name: String): String =
        name.replace(Regex("([a-z])([A-Z])"), "$1-$2").lowercase()

    /**
     * The Nothing return type lets calls stand after an elvis operator or as the last expression
     * of coerce.
     */
    private fun invalid(path: String, targetType: KType, cause: Throwable? = null): Nothing {
        throw YaclaConfigException("Field '$path' cannot be converted to $targetType in config file: $source", cause)
    }

    /**
     * Star projections and missing type arguments fall back to nullable Any, so those elements
     * pass through unchanged and may be null.
     */
    private fun KType.elementType(index: Int): KType =
        arguments.getOrNull(index)?.type ?: Reflection.nullableTypeOf(Any::class.java)
}
