package com.midenix.pelrorel.one.replugin;

import com.flyup.model.response.BaseResponse;

/**
 * The reply of the plugin info request: the plugin's description as a JSON string (PluginInfoData).
 */
public class GetPluginInfoResponse extends BaseResponse {
    public String pluginInfo;
}
