package net.vallara.goldeneye.config;

import java.util.Map;

/**
 * A config that can take a local map over its own values.
 */
public interface EditableConfig extends Config {

    boolean isEditable();

    void applyLocalConfig(Map<String, ?> localConfig);
}
