package net.belvevo.yacla.loader.util

import java.nio.file.Path
import net.belvevo.yacla.logger.YaclaLogger
import net.belvevo.yacla.parser.ConfigParser

/**
 * What an update strategy needs to update [file] from the classpath resource [resourcePath].
 */
data class UpdateContext(
    val parser: ConfigParser,
    val file: Path,
    val resourcePath: String,
    val logger: YaclaLogger?
)
