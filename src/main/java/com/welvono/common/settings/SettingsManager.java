/*
 * Defines how settings are loaded, saved and cached, and how the book protocol JSON is provided.
 */
package com.welvono.common.settings;

import java.io.IOException;

import org.json.JSONObject;

public interface SettingsManager {

    public ProgramSettings getLastSavedProgramSettings();

    public ProgramSettings getProgramSettings();

    public void saveSettings(ProgramSettings programSettings);

    public JSONObject getBookTags() throws IOException;

}
