package com.midenix.pelrorel.model.bean;

import java.io.File;

/**
 * One local picture folder of the picture picker: its path, cover image, number of pictures and
 * whether it is the folder shown.
 */
public class ImageFloder {
    private String dir;
    private String firstImagePath;
    private String name;
    private int count;
    private boolean checked;

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
        this.name = new File(dir).getName();
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    /** The folder's own name (last part of the path). */
    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
