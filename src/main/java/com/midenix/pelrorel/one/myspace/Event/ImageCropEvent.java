/*
 * Carries an image path; the constructor leaves the from field null.
 */
package com.midenix.pelrorel.one.myspace.Event;

public class ImageCropEvent {
    public String path;
    public String from;


    public ImageCropEvent(String path) {
        this.path = path;

    }

}
