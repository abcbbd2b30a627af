/*
 * Checks the two file helpers on a nested path. The first copy creates the missing parent
 * directory "sub". A second copy must refuse to overwrite, while the atomic write replaces the
 * content.
 */
package net.belvevo.yacla.loader.util

import java.nio.file.FileAlreadyExistsException
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class ConfigFilesTest {
    @TempDir
    lateinit var dir: Path

    @Test
    fun `copyConfigIfMissing never overwrites and writeConfigAtomically replaces`() {
        val file = dir.resolve("sub/config.yml")
        copyConfigIfMissing(file, "a".byteInputStream())
        // The existing file is kept as it was, and the helper throws FileAlreadyExistsException.
        assertThrows<FileAlreadyExistsException> { copyConfigIfMissing(file, "b".byteInputStream()) }
        assertEquals("a", Files.readString(file))

        writeConfigAtomically(file, "c")
        assertEquals("c", Files.readString(file))
        // Only config.yml remains in the directory, so the atomic write leaves no temporary file
        // behind.
        assertEquals(listOf("config.yml"), Files.list(file.parent).use { it.map { p -> p.fileName.toString() }.toList() })
    }
}
