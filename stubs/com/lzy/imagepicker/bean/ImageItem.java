// Stand-in for lzy ImagePicker's ImageItem (not served on Maven Central): a picked image's file.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String path;

    public ImageItem(String path) {
        this.path = path;
    }
}
