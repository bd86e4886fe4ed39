/*
 * Loads the message types bundled as an asset JSON array into a map keyed by typeId, held by one
 * eagerly created instance. getMessageType loads the map on first use, and both methods lock on
 * that instance, so a lookup never sees a half-filled map. When the asset cannot be read, the map
 * is left empty and every lookup returns a blank type; lookups do not retry, because the map is no
 * longer null.
 */
package com.midenix.pelrorel.config.data;

import com.alibaba.fastjson.JSON;
import com.flyup.ui.ModelApplication;
import com.midenix.pelrorel.config.model.ConfigMessage_MessageType;
import com.midenix.pelrorel.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's settings shipped with it: the message types (assets/message_types.json).
 */
public class SettingManager {
    private static final String MESSAGE_TYPES = "message_types.json";
    private static final SettingManager instance = new SettingManager();

    private Map<String, ConfigMessage_MessageType> messageTypes;

    private SettingManager() {
    }

    public static SettingManager getInstance() {
        return instance;
    }

    /** Reads the message types; the first lookup loads them if this has not run yet. */
    public synchronized void loadData() {
        Map<String, ConfigMessage_MessageType> types = new HashMap<>();
        try (InputStream in = ModelApplication.getApplication().getAssets().open(MESSAGE_TYPES)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // A read into a non-empty buffer returns -1 at the end of the stream, which ends the
            // loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            List<ConfigMessage_MessageType> list = JSON.parseArray(
                    new String(out.toByteArray(), Charset.forName("UTF-8")), ConfigMessage_MessageType.class);
            for (ConfigMessage_MessageType type : list) {
                // When two entries share a typeId, the later one wins.
                types.put(type.getTypeId(), type);
            }
        } catch (IOException e) {
            // Only IOException is caught; any other exception, such as a parse error, propagates
            // and leaves the previous map in place, so the next lookup tries again.
            LogUtil.e("SettingManager", "cannot read " + MESSAGE_TYPES + ": " + e);
        }
        // The field is assigned only after the map is complete, so a failed read publishes an
        // empty map rather than a partial one.
        messageTypes = types;
    }

    /** The configured type, or an empty one (no typeId) for a type not listed. */
    public synchronized ConfigMessage_MessageType getMessageType(String typeId) {
        if (messageTypes == null) {
            loadData();
        }
        // A null typeId is turned away here rather than looked up as a null key.
        ConfigMessage_MessageType type = typeId == null ? null : messageTypes.get(typeId);
        // Each miss gets a new instance, so a caller that changes it affects no other caller.
        return type != null ? type : new ConfigMessage_MessageType();
    }
}
