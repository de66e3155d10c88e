package lib.doc.core.common;

/**
 * 卡片: a poem line, the key that names its image files, its picture and its size in pixels.
 */
public class StyleItem {
    public String content;
    public String key;
    public int imageRes;
    public int width;
    public int height;

    public StyleItem(String content, String key, int imageRes, int width, int height) {
        this.content = content;
        this.key = key;
        this.imageRes = imageRes;
        this.width = width;
        this.height = height;
    }
}
