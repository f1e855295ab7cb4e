/*
 * Process-wide cache of images loaded through Strings.loadImage, keyed by resource path. Each path
 * is loaded once and the same Image is returned afterwards; entries are never removed.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class ImageCache {

    private static Hashtable cache = new Hashtable();

    public static Image getImage(String resource) {
        if(cache.containsKey(resource)) {
            return (Image) cache.get(resource);
        } else {
            Image i = Strings.loadImage(resource);
            cache.put(resource, i);
            return i;
        }
    }

}
