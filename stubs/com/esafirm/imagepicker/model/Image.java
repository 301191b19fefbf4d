package com.esafirm.imagepicker.model;

// Stand-in for the image picker's Image (not served): the id and file path lib/ImageLib reads.
public class Image {
    private final long id;
    private final String path;

    public Image(long id, String path) {
        this.id = id;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
