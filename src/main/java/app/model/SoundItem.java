/*
 * Describes a selectable alert sound, built either from a raw resource name or from JSON. toJson
 * writes the same keys the JSON constructor reads ("isSelected" and "isPlaying" included), so its
 * output can be parsed back into an equal item.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.json.JsonUtils;
import app.logging.Logger;

public class SoundItem extends BaseModel {

    private String name;
    String audioUri;
    String rawSoundName;
    private boolean selected;
    boolean playing;

    public SoundItem(String name, String rawSoundName, boolean selected) {
        this.name = name;
        this.selected = selected;
        this.rawSoundName = rawSoundName;
        // Builds an android.resource URI under a fixed package name; for rawSoundName "chime" the
        // result ends in "/raw/chime". This constructor runs BaseModel(), so placeholder is true.
        this.audioUri = "android.resource://" + "com.seldatix.driver" + "/raw/" + rawSoundName;
    }

    public SoundItem(JSONObject jsonObject) {
        super(jsonObject);
        // Null JSON skips these reads, leaving the strings null and both flags false.
        if (!placeholder) {
            name = JsonUtils.getString(jsonObject, "name");
            audioUri = JsonUtils.getString(jsonObject, "audioUri");
            rawSoundName = JsonUtils.getString(jsonObject, "rawSoundName");
            selected = JsonUtils.getBoolean(jsonObject, "isSelected");
            playing = JsonUtils.getBoolean(jsonObject, "isPlaying");
        }
    }

    @Override
    public JSONObject toJson() {
        // putOpt leaves out any key whose value is null, so an item with no name serializes
        // without "name"; the two booleans are always written. On a JSONException the partially
        // filled object is still returned after logging.
        JSONObject result = super.toJson();

        try {
            result.putOpt("name", name);
            result.putOpt("audioUri", audioUri);
            result.putOpt("isSelected", selected);
            result.putOpt("rawSoundName", rawSoundName);
            result.putOpt("isPlaying", playing);
        } catch (JSONException e) {
            Logger.debug("app_json", e.getMessage() + " at AcceptSound toJson Module!!");
            e.printStackTrace();
        }
        return result;
    }

    public String getAudioUri() {
        return audioUri;
    }

    public String getName() {
        return name;
    }

    public String getRawSoundName() {
        return rawSoundName;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * playing is the only field with a setter; everything else is fixed once the object is
     * constructed.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
