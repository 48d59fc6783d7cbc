/*
 * A picture's display name and absolute file path; Serializable so lists of it travel in Intent
 * extras.
 */
package cn.solbetix.imagepicker.bean;

import java.io.Serializable;

/**
 * A picked picture: the local file it is in.
 */
public class ImageItem implements Serializable {

    public String name;
    public String path;

    public ImageItem() {
    }

    public ImageItem(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
