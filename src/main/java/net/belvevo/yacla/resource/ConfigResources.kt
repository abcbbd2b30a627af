/*
 * Looks up classpath resources relative to the anchor class and copies a resource onto its target
 * file only when that file does not exist yet.
 */
package net.belvevo.yacla.resource

import java.nio.file.Files
import net.belvevo.yacla.loader.util.copyConfigIfMissing
import net.belvevo.yacla.logger.YaclaLogger

internal class ConfigResources(
    private val anchor: Class<*>,
) {
    fun exists(path: String): Boolean =
        anchor.getResource(path) != null

    fun copyIfMissing(output: ResourceOutput, logger: YaclaLogger?) {
        if (Files.notExists(output.file)) {
            logger?.info("Config file not found. Copying from resource: ${output.resourcePath}")

            // use closes the stream; a resource missing from the classpath raises
            // IllegalStateException through error.
            anchor.getResourceAsStream(output.resourcePath)
                ?.use { input -> copyConfigIfMissing(output.file, input) }
                ?: error("Resource ${output.resourcePath} not found in classpath")
        }
    }
}
