package com.midenix.pelrorel.one.replugin;

/**
 * The plugin's description that GetPluginInfoResponse.pluginInfo carries as JSON.
 */
public class PluginInfoData {
    public String pluginName;
    public String pluginVersion;
    public String pluginUrl;
}
