/*
 * Serializable pair of a kind string and an int color, defaulting to empty and zero.
 */
package calvofen.music.kimhjae.model;

import java.io.Serializable;

public class KindInfo implements Serializable {
    public int color;
    public String kind;
    public KindInfo() {
        kind = "";
        color = 0;
    }
}
