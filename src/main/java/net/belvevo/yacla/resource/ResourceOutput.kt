/*
 * Pairs a classpath resource path with the file it is copied to.
 */
package net.belvevo.yacla.resource

import java.nio.file.Path

internal data class ResourceOutput(
    val resourcePath: String,
    val file: Path,
)
