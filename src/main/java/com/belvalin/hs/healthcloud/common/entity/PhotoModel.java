package com.belvalin.hs.healthcloud.common.entity;

import java.io.Serializable;

/**
 * A picked photo: the local path of its (cropped or scaled) image, and whether it is selected.
 */
public class PhotoModel implements Serializable {

    private String thumbPath;
    private boolean checked;

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
