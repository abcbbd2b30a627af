package net.belvevo.yacla

import kotlin.jvm.JvmOverloads
import net.belvevo.yacla.loader.UpdateStrategy
import net.belvevo.yacla.logger.YaclaLogger
import net.belvevo.yacla.parser.ConfigParser

/**
 * Settings used when building a config loader.
 *
 * @property parser The parser used to read config content.
 * @property logger Optional logger used by the loader.
 * @property autoUpdate Whether automatic updating is enabled.
 * @property languageSettings Settings for localized messages.
 * @property updateStrategy Optional strategy used to update the config file.
 */
class LoaderSettings @JvmOverloads constructor(
    val parser: ConfigParser,
    val logger: YaclaLogger? = null,
    val autoUpdate: Boolean = false,
    val languageSettings: LanguageSettings = LanguageSettings(),
    val updateStrategy: UpdateStrategy? = null
)
