/*
 * Change callback registered through Config.addListener; it gets no details of what changed.
 */
package net.vallara.goldeneye.config;

public interface ConfigChangeListener {
    void onChanged();
}
