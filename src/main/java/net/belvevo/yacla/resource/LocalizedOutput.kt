/*
 * Pairs the resolved language with its active output and all outputs.
 */
package net.belvevo.yacla.resource

internal data class LocalizedOutput(
    val language: String,
    val selected: ResourceOutput,
    val outputs: List<ResourceOutput>,
)
