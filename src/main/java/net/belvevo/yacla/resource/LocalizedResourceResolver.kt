/*
 * Chooses a localized resource for the configured language, falling back to the default language,
 * and maps resources to output files beside a base file. Every lookup goes through the injected
 * exists predicate, trying the full normalized tag and then its base language, each with every
 * extension in set order. In single-file mode the selected resource targets the base file itself;
 * otherwise each listed, current and default language gets a file named with a language suffix.
 */
package net.belvevo.yacla.resource

import java.nio.file.Path
import net.belvevo.yacla.LanguageOutputMode
import net.belvevo.yacla.LanguageSettings

/**
 * Example: " pt-BR " becomes "pt_BR".
 */
internal fun normalizeLanguage(language: String): String =
    language.trim().replace('-', '_')

internal class LocalizedResourceResolver(
    private val exists: (String) -> Boolean,
) {
    fun resolve(
        root: String,
        baseFile: Path,
        extensions: Set<String>,
        settings: LanguageSettings,
    ): LocalizedOutput {
        // The trailing slash lets candidate names be appended directly, so "lang" and "lang/" give
        // the same paths.
        val resourceRoot = if (root.endsWith("/")) root else "$root/"
        // If neither the language nor the default has a resource, this throws
        // IllegalStateException listing every path tried.
        val selected = find(resourceRoot, settings.language, extensions)
            ?: find(resourceRoot, settings.defaultLanguage, extensions)
            ?: throw missing(resourceRoot, extensions, settings)

        if (settings.outputMode == LanguageOutputMode.SINGLE_FILE) {
            val single = ResourceOutput(selected.path, baseFile)
            return LocalizedOutput(
                language = selected.language,
                selected = single,
                outputs = listOf(single),
            )
        }

        val languages = LinkedHashSet<String>().apply {
            addAll(settings.outputLanguages)
            add(settings.language)
            add(settings.defaultLanguage)
        }
        val outputs = languages
            .mapNotNull { language ->
                val resource = find(resourceRoot, language, extensions)
                    ?: find(resourceRoot, settings.defaultLanguage, extensions)
                resource?.let { ResourceOutput(it.path, localizedFile(baseFile, it.language, extensions)) }
            }
            .distinct()
        val active = ResourceOutput(selected.path, localizedFile(baseFile, selected.language, extensions))

        return LocalizedOutput(
            language = selected.language,
            selected = active,
            outputs = (outputs + active).distinct(),
        )
    }

    private fun find(
        root: String,
        language: String,
        extensions: Set<String>,
    ): LocalizedResource? {
        candidates(language)
            .forEach { candidate ->
                extensions
                    .forEach { extension ->
                        val path = "$root$candidate.$extension"
                        if (exists(path)) return LocalizedResource(candidate, path)
                    }
            }

        return null
    }

    private fun candidates(language: String): Set<String> {
        val normalized = normalizeLanguage(language)

        // For "en_US" this tries "en_US" then "en"; for "en" the set holds a single entry.
        return linkedSetOf(normalized, normalized.substringBefore('_'))
    }

    private fun localizedFile(file: Path, language: String, extensions: Set<String>): Path {
        val name = file.fileName.toString()
        // Example: base "config.yml", extension "yml" and language "de" give "config_de.yml"; a
        // name without a known extension just gets "_de" appended.
        val extension = extensions.firstOrNull { name.endsWith(".$it", ignoreCase = true) }
        val localized = if (extension == null) {
            "${name}_${normalizeLanguage(language)}"
        } else {
            "${name.dropLast(extension.length + 1)}_${normalizeLanguage(language)}.$extension"
        }

        return file.resolveSibling(localized)
    }

    private fun missing(root: String, extensions: Set<String>, settings: LanguageSettings): IllegalStateException {
        val tried = listOf(settings.language, settings.defaultLanguage)
            .flatMap(::candidates)
            .flatMap { language -> extensions.map { "$root$language.$it" } }
            .distinct()
        return IllegalStateException("No localized config resource found. Tried: ${tried.joinToString()}")
    }

    private data class LocalizedResource(val language: String, val path: String)
}
