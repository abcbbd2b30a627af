/*
 * Writes config content into place through a temporary file created in the destination's
 * directory, after creating any missing parent directories. copyConfigIfMissing moves without
 * REPLACE_EXISTING, so an existing destination makes it throw. writeConfigAtomically replaces the
 * destination, trying an atomic move first and falling back to a plain one.
 */
package net.belvevo.yacla.loader.util

import java.io.InputStream
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption

public fun copyConfigIfMissing(
	file: Path,
	input: InputStream,
) {
    val destination = file.toAbsolutePath()
    Files.createDirectories(destination.parent)

    val temporary = Files.createTempFile(destination.parent, ".yacla-", ".tmp")
    try {
        Files.copy(input, temporary, StandardCopyOption.REPLACE_EXISTING)
        Files.move(temporary, destination)
    } finally {
        // After a successful move the temporary no longer exists, so this only cleans up when
        // copying or moving failed.
        Files.deleteIfExists(temporary)
    }
}

public fun writeConfigAtomically(
	file: Path,
	content: String,
) {
	val destination = file.toAbsolutePath()
	Files.createDirectories(destination.parent)

	val temporary = Files.createTempFile(destination.parent, ".yacla-", ".tmp")
	try {
		Files.writeString(temporary, content)
		try {
			Files.move(
				temporary,
				destination,
				StandardCopyOption.ATOMIC_MOVE,
				StandardCopyOption.REPLACE_EXISTING,
			)
		} catch (_: AtomicMoveNotSupportedException) {
			Files.move(temporary, destination, StandardCopyOption.REPLACE_EXISTING)
		}
	} finally {
		Files.deleteIfExists(temporary)
	}
}
