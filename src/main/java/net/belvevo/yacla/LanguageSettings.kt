package net.belvevo.yacla

import kotlin.jvm.JvmOverloads

/**
 * Settings for localized configs.
 *
 * @property language The requested language, such as "de" or "en-US".
 * @property defaultLanguage The language used when the requested one has no resource.
 * @property outputMode Whether one file or one file per language is written.
 * @property outputLanguages Further languages written in [LanguageOutputMode.MULTI_FILE].
 */
class LanguageSettings @JvmOverloads constructor(
    val language: String = "en",
    val defaultLanguage: String = "en",
    val outputMode: LanguageOutputMode = LanguageOutputMode.SINGLE_FILE,
    val outputLanguages: List<String> = emptyList()
)
