package net.belvevo.yacla.loader.impl

import java.nio.file.Files
import java.nio.file.Path
import kotlin.jvm.JvmOverloads
import net.belvevo.yacla.loader.ConfigLoader
import net.belvevo.yacla.loader.UpdateStrategy
import net.belvevo.yacla.loader.util.UpdateContext
import net.belvevo.yacla.logger.YaclaLogger
import net.belvevo.yacla.mapping.ConfigMapper
import net.belvevo.yacla.parser.ConfigParser

/**
 * Default implementation of [ConfigLoader] that handles loading and updating
 * configuration files using a specified parser, file path, and optional update strategy.
 *
 * @param T The expected type of config object to be loaded.
 * @param clazz The class of the config object.
 * @param parser The parser used to read the raw config.
 * @param file The file path to the config.
 * @param logger Optional logger for info/warning messages.
 * @param resourcePath Resource path passed to the update strategy.
 * @param updateStrategy Optional strategy to control how config updates are handled.
 */
class DefaultConfigLoader<T : Any> @JvmOverloads constructor(
    private val clazz: Class<T>,
    private val parser: ConfigParser,
    private val file: Path,
    private val logger: YaclaLogger?,
    private val resourcePath: String,
    private val updateStrategy: UpdateStrategy? = parser.getDefaultUpdateStrategy()
) : ConfigLoader<T> {

    /**
     * Must stay above config, because property initializers run in order and loadFromFile uses the
     * mapper.
     */
    private val mapper = ConfigMapper(logger, file.toString())
    /**
     * The file is read and mapped during construction, so a missing or unparsable file makes the
     * constructor throw.
     */
    private var config: T = loadFromFile()

    override fun getConfig(): T = config

    override fun reload(): ConfigLoader<T> {
        logger?.info("Reloading config from $file")
        // The field is assigned only after a successful load, so a failing reload keeps the
        // previous config.
        config = loadFromFile()
        return this
    }

    override fun updateConfig(): Boolean {
        if (updateStrategy == null) {
            logger?.warn("No UpdateStrategy configured for ${parser::class.java.simpleName}")
            return false
        }

        // This changes only the file; the in-memory config stays stale until reload is called.
        val updated = updateStrategy.updateIfNeeded(
            UpdateContext(
                parser = parser,
                file = file,
                resourcePath = resourcePath,
                logger = logger
            )
        )

        if (!updated) {
            logger?.info("Config already up-to-date.")
        }

        return updated
    }

    private fun loadFromFile(): T {
        // The stream is closed even when parsing throws.
        val raw = Files.newInputStream(file).use {
            parser.parse(it)
        }
        return mapper.map(clazz, raw)
    }
}
