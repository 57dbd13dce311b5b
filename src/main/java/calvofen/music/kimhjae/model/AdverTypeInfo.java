/*
 * Serializable advert-type setting with an id, an enabled flag, a type string and an int
 * percentage, built from a JSONObject by decodeFromJSON.
 */
package calvofen.music.kimhjae.model;

import java.io.Serializable;

import org.json.JSONObject;

public class AdverTypeInfo implements Serializable {
    public int f_id;
    public boolean f_enable;
    public String f_type;
    public int f_percentage;
    public AdverTypeInfo() {
        f_id = 0;
        f_enable = false;
        f_type = "";
        f_percentage = 0;
    }

    /**
     * Each field is read in its own try, so a missing or mistyped key is logged and leaves that
     * field at its default (0, false or empty) while the other fields still decode.
     */
    public static AdverTypeInfo decodeFromJSON(JSONObject adverObj) {
        AdverTypeInfo adverTypeInfo = new AdverTypeInfo();
        try {
            adverTypeInfo.f_id = adverObj.getInt("f_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            adverTypeInfo.f_enable = adverObj.getBoolean("f_enable");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            adverTypeInfo.f_type = adverObj.getString("f_type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            adverTypeInfo.f_percentage = adverObj.getInt("f_percentage");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adverTypeInfo;
    }
}
