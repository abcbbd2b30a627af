/*
 * Runs ConfigLoaders end to end in a temporary directory, using the YAML test parser and mapping
 * into AppConfig. Each test builds a loader through create or createLocalized. When dir/config.yml
 * is absent, that copies a classpath resource into it before mapping. The assertions then check
 * both the mapped config and the file names left in the directory. The later tests drive reload,
 * updateConfig and autoUpdate with UpdateStrategy objects defined inline.
 */
package net.belvevo.yacla

import java.nio.file.Files
import java.nio.file.Path
import net.belvevo.yacla.exception.YaclaConfigException
import net.belvevo.yacla.loader.ConfigLoader
import net.belvevo.yacla.loader.UpdateStrategy
import net.belvevo.yacla.loader.util.UpdateContext
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class ConfigLoadersTest {
    data class AppConfig(val name: String, val port: Int)

    @TempDir
    lateinit var dir: Path

    /**
     * This is a getter because JUnit injects the lateinit dir after the instance is built, so
     * resolving it in an initializer would fail.
     */
    private val file get() = dir.resolve("config.yml")

    private fun create(settings: LoaderSettings = LoaderSettings(YamlConfigParser())): ConfigLoader<AppConfig> =
        ConfigLoaders.create(AppConfig::class.java, file, "/app.yml", settings)

    private fun localized(language: LanguageSettings, root: String = "/localized"): ConfigLoader<AppConfig> =
        ConfigLoaders.createLocalized(AppConfig::class.java, file, root, LoaderSettings(YamlConfigParser(), languageSettings = language))

    /**
     * Sorting makes the comparison independent of the order Files.list returns, and use closes the
     * directory stream.
     */
    private fun files(): List<String> = Files.list(dir).use { it.map { p -> p.fileName.toString() }.sorted().toList() }

    @Test
    fun `create copies the default when the file is missing and leaves an existing file alone`() {
        // The first call finds no file, so it copies /app.yml and expects it to map to app and
        // 8080.
        assertEquals(AppConfig("app", 8080), create().getConfig())

        // With a file already in place, nothing is copied: the mapped values come from it and its
        // bytes stay unchanged.
        Files.writeString(file, "name: mine\nport: 1\n")
        assertEquals(AppConfig("mine", 1), create().getConfig())
        assertEquals("name: mine\nport: 1\n", Files.readString(file))
    }

    @Test
    fun `createLocalized picks the requested language, else the default, into one file`() {
        // The region-tagged de-DE request is expected to give the German content, and SINGLE_FILE
        // mode writes only config.yml.
        assertEquals("deutsch", localized(LanguageSettings("de-DE")).getConfig().name)
        assertEquals(listOf("config.yml"), files())

        // The file is deleted first, because copyIfMissing would otherwise keep the German copy.
        // "fr" has no resource, so the default language "en" is used.
        Files.delete(file)
        assertEquals("english", localized(LanguageSettings("fr")).getConfig().name)
    }

    @Test
    fun `createLocalized writes one file per language in MULTI_FILE`() {
        // Only config_de.yml and config_en.yml are expected, so the extra language "fr", which has
        // no resource, produces no file. The language tag goes before the extension.
        val loader = localized(LanguageSettings("de", "en", LanguageOutputMode.MULTI_FILE, listOf("fr")))
        assertEquals("deutsch", loader.getConfig().name)
        assertEquals(listOf("config_de.yml", "config_en.yml"), files())
    }

    @Test
    fun `createLocalized names the paths it tried when no resource exists`() {
        // The defaultLanguage of "en" is tried after "de". Each language is tried with the
        // parser's extensions in set order, yml before yaml.
        val error = assertThrows<IllegalStateException> { localized(LanguageSettings("de"), "/missing") }
        assertTrue(error.message!!.contains("/missing/de.yml, /missing/de.yaml, /missing/en.yml"), error.message)
    }

    @Test
    fun `reload picks up an edited file and a failing reload keeps the previous config`() {
        val loader = create()
        Files.writeString(file, "name: edited\nport: 2\n")
        assertEquals(AppConfig("edited", 2), loader.reload().getConfig())

        // "x" cannot become the Int port, so the reload throws, and the loader keeps the config
        // from the last successful load.
        Files.writeString(file, "name: broken\nport: x\n")
        assertThrows<YaclaConfigException> { loader.reload() }
        assertEquals(AppConfig("edited", 2), loader.getConfig())
    }

    @Test
    fun `updateConfig returns the strategy's answer and false without one`() {
        val contexts = mutableListOf<UpdateContext>()
        val strategy = object : UpdateStrategy {
            // Adding to a MutableList returns true, so this strategy records each context and
            // reports a change; updateConfig must pass that answer through.
            override fun updateIfNeeded(context: UpdateContext): Boolean = contexts.add(context)
        }
        assertTrue(create(LoaderSettings(YamlConfigParser(), updateStrategy = strategy)).updateConfig())
        // The context must carry the loader's own file and resource path.
        assertEquals(listOf(file to "/app.yml"), contexts.map { it.file to it.resourcePath })
        assertFalse(create().updateConfig())
    }

    @Test
    fun `autoUpdate completes a file before the first load`() {
        val completing = object : UpdateStrategy {
            override fun updateIfNeeded(context: UpdateContext): Boolean {
                // This reads the file and the resource, and rewrites the file only when the
                // resource has keys the file lacks. With defaults + current, the file's values win
                // on shared keys: {name: mine} plus {name: app, port: 8080} gives {name: mine,
                // port: 8080}.
                val current = Files.newInputStream(context.file).use(context.parser::parse)
                val defaults = javaClass.getResourceAsStream(context.resourcePath)!!.use(context.parser::parse)
                if (current.keys.containsAll(defaults.keys)) return false
                Files.newOutputStream(context.file).use { context.parser.write(it, defaults + current) }
                return true
            }
        }
        // The file exists, so nothing is copied. AppConfig gives port no default, so the load only
        // succeeds if the update runs first.
        Files.writeString(file, "name: mine\n")
        val settings = LoaderSettings(YamlConfigParser(), autoUpdate = true, updateStrategy = completing)
        assertEquals(AppConfig("mine", 8080), create(settings).getConfig())
    }
}
