/*
 * Serializable record of one video: id, title, thumbnail, duration and category strings plus two
 * selection flags. decodeFromJSON and encodeToJSON convert the five strings to and from a
 * JSONObject under the same keys, so an encoded object decodes back to the same strings. The two
 * flags are not carried in JSON, so decoding always leaves them false.
 */
package calvofen.music.kimhjae.model;

import java.io.Serializable;

import org.json.JSONObject;

public class YoutubeVideoInfo implements Serializable {
    public String videoId;
    public String title;
    public String thumbnail;
    public String duration;
    public String category;
    public boolean isSelected;
    public boolean isFavored;

    public YoutubeVideoInfo() {
        videoId = "";
        title = "";
        thumbnail = "";
        duration = "";
        category = "";
        isSelected = false;
        isFavored = false;
    }

    /**
     * Each key is read in its own try, so a missing key keeps the default empty string and the
     * remaining keys are still read; for example, an object with only videoId and title yields
     * empty thumbnail, duration and category.
     */
    public static YoutubeVideoInfo decodeFromJSON(JSONObject videoObj) {
        YoutubeVideoInfo videoInfo = new YoutubeVideoInfo();
        try {
            videoInfo.videoId = videoObj.getString("videoId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            videoInfo.title = videoObj.getString("title");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            videoInfo.thumbnail = videoObj.getString("thumbnail");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            videoInfo.duration = videoObj.getString("duration");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            videoInfo.category = videoObj.getString("category");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoInfo;
    }

    /**
     * Each put is wrapped separately, so a failing key is logged and skipped while the other keys
     * are still written.
     */
    public JSONObject encodeToJSON() {
        JSONObject returnVal = new JSONObject();
        try {
            returnVal.put("videoId", this.videoId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            returnVal.put("title", this.title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            returnVal.put("thumbnail", this.thumbnail);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            returnVal.put("duration", this.duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            returnVal.put("category", this.category);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnVal;
    }
}
