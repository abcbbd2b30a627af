/*
 * Defines a config format: which file extensions it handles, an optional default update strategy,
 * and how it parses and writes a string-keyed map.
 */
package net.belvevo.yacla.parser

import java.io.InputStream
import java.io.OutputStream
import net.belvevo.yacla.loader.UpdateStrategy

public interface ConfigParser {
    public fun getSupportedExtensions(): Set<String>

    public fun getDefaultUpdateStrategy(): UpdateStrategy? = null

    public fun parse(input: InputStream): Map<String, Any?>

    /**
     * Serializes [config] into [output] using this parser.
     */
    public fun write(output: OutputStream, config: Map<String, Any?>)
}
