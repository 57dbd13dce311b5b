/*
 * Serializable advert image entry holding an int type plus image and link strings, which default
 * to zero and empty.
 */
package calvofen.music.kimhjae.model;

import java.io.Serializable;

public class AdverImageInfo implements Serializable {
    public int type;
    public String image;
    public String link;

    public AdverImageInfo() {
        type = 0;
        image = "";
        link = "";
    }
}
