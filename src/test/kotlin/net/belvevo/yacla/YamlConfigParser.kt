/*
 * Provides the parser the tests load through: files are read and written as YAML through
 * snakeyaml.
 */
package net.belvevo.yacla

import java.io.InputStream
import java.io.OutputStream
import net.belvevo.yacla.parser.ConfigParser
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.Yaml

/**
 * A small YAML [ConfigParser] on snakeyaml, for the tests and the example.
 */
class YamlConfigParser : ConfigParser {
    override fun getSupportedExtensions(): Set<String> = setOf("yml", "yaml")

    /**
     * Yaml.load yields null for an empty document, so an empty file parses to an empty map.
     */
    override fun parse(input: InputStream): Map<String, Any?> =
        Yaml().load<Map<String, Any?>>(input) ?: emptyMap()

    override fun write(output: OutputStream, config: Map<String, Any?>) {
        // BLOCK style writes nested maps and lists as indented lines. The writer is flushed but
        // not closed, which leaves closing the stream to the caller.
        val options = DumperOptions().apply { defaultFlowStyle = DumperOptions.FlowStyle.BLOCK }
        val writer = output.writer()
        Yaml(options).dump(config, writer)
        writer.flush()
    }
}
