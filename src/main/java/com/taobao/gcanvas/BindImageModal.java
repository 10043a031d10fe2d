package com.taobao.gcanvas;

/**
 * An image bound to a canvas as a texture, kept so it can be bound again when the canvas is rebuilt.
 */
public class BindImageModal {

    public String src;
    public int imageId;

    public BindImageModal(String src, int imageId) {
        this.src = src;
        this.imageId = imageId;
    }
}
