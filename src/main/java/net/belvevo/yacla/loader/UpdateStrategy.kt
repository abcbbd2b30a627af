package net.belvevo.yacla.loader

import net.belvevo.yacla.loader.util.UpdateContext

/**
 * Brings a config file up to date; the caller hands one in.
 */
public interface UpdateStrategy {
    /**
     * Returns true if the file was changed.
     */
    public fun updateIfNeeded(context: UpdateContext): Boolean
}
