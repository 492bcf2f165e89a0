// Stand-in for lzy ImagePicker's CropImageView (not served on Maven Central): only its crop styles.
package com.lzy.imagepicker.view;

public class CropImageView {
    public enum Style {
        RECTANGLE, CIRCLE
    }
}
