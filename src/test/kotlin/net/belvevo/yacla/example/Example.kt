package net.belvevo.yacla.example

import java.nio.file.Path
import net.belvevo.yacla.ConfigLoaders
import net.belvevo.yacla.LoaderSettings
import net.belvevo.yacla.YamlConfigParser

data class ServerConfig(val host: String, val port: Int = 8080)

/**
 * Copies /server.yml to target/example/server.yml on first run, then loads and prints it.
 */
fun main() {
    val settings = LoaderSettings(YamlConfigParser())
    val loader = ConfigLoaders.create(ServerConfig::class.java, Path.of("target/example/server.yml"), "/server.yml", settings)
    println(loader.getConfig())
}
