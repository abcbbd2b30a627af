package net.belvevo.yacla

import java.nio.file.Path
import net.belvevo.yacla.loader.ConfigLoader
import net.belvevo.yacla.loader.impl.DefaultConfigLoader
import net.belvevo.yacla.loader.util.UpdateContext
import net.belvevo.yacla.resource.ConfigResources
import net.belvevo.yacla.resource.LocalizedResourceResolver
import net.belvevo.yacla.resource.ResourceOutput

/**
 * Builds config loaders from [LoaderSettings].
 *
 * The config class is the resource anchor, so resource paths are absolute ("/config.yml") or
 * relative to its package.
 */
object ConfigLoaders {
    /**
     * Copies the resource [resourcePath] to [file] if the file is missing, then loads it.
     */
    @JvmStatic
    fun <T : Any> create(clazz: Class<T>, file: Path, resourcePath: String, settings: LoaderSettings): ConfigLoader<T> {
        val output = ResourceOutput(resourcePath, file)
        ConfigResources(clazz).copyIfMissing(output, settings.logger)
        return build(clazz, output, settings)
    }

    /**
     * Picks the resource under [resourceRoot] for the language of [LoaderSettings.languageSettings],
     * copies each output file that is missing, then loads the selected one.
     */
    @JvmStatic
    fun <T : Any> createLocalized(
        clazz: Class<T>,
        file: Path,
        resourceRoot: String,
        settings: LoaderSettings
    ): ConfigLoader<T> {
        val resources = ConfigResources(clazz)
        val localized = LocalizedResourceResolver(resources::exists)
            .resolve(resourceRoot, file, settings.parser.getSupportedExtensions(), settings.languageSettings)
        localized.outputs.forEach { resources.copyIfMissing(it, settings.logger) }
        return build(clazz, localized.selected, settings)
    }

    /**
     * With autoUpdate on, the file is updated before the first load.
     */
    private fun <T : Any> build(clazz: Class<T>, output: ResourceOutput, settings: LoaderSettings): ConfigLoader<T> {
        val strategy = settings.updateStrategy ?: settings.parser.getDefaultUpdateStrategy()
        if (settings.autoUpdate && strategy != null) {
            strategy.updateIfNeeded(UpdateContext(settings.parser, output.file, output.resourcePath, settings.logger))
        }
        return DefaultConfigLoader(clazz, settings.parser, output.file, settings.logger, output.resourcePath, strategy)
    }
}
