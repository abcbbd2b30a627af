package net.belvevo.yacla.loader.util

/**
 * Closed set of context kinds; declaration order fixes each constant's ordinal, NONE being 3.
 */
enum class ContextType {
    OBJECT_INSTANCE,
    CLASS_INSTANCE,
    TYPE_CONSTRUCTOR,
    NONE
}
