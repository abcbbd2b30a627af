package net.belvevo.yacla

/**
 * How localized configs are written: one file, or one file per language.
 */
enum class LanguageOutputMode {
    SINGLE_FILE,
    MULTI_FILE
}
