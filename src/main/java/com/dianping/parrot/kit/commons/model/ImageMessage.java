/*
 * Image chat message that adds small and large remote URLs, a local path, a bitmap and float
 * dimensions to BaseMessage. It overrides most base setters only to return ImageMessage, so fluent
 * chains keep image-specific setters available. It also selects its own translator index.
 */
package com.dianping.parrot.kit.commons.model;

import android.graphics.Bitmap;

import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.interfaces.IMsgType;
import com.dianping.parrot.parrotlib.interfaces.IMessageTranslator;

public class ImageMessage extends BaseMessage {

    private String remoteSmallURL;

    private String remoteLargeURL;

    private String localPath;

    private Bitmap image;

    private float width; // 图片宽度

    private float height; // 图片高度

    public String getRemoteSmallURL() {
        return remoteSmallURL;
    }

    public String getRemoteLargeURL() {
        return remoteLargeURL;
    }

    public String getLocalPath() {
        return localPath;
    }

    public Bitmap getImage() {
        return image;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public ImageMessage remoteSmallURL(String URL) {
        this.remoteSmallURL = URL;
        return this;
    }

    public ImageMessage remoteLargeURL(String URL) {
        this.remoteLargeURL = URL;
        return this;
    }

    public ImageMessage localPath(String path) {
        this.localPath = path;
        return this;
    }

    public ImageMessage image(Bitmap image) {
        this.image = image;
        return this;
    }

    public ImageMessage width(float width) {
        this.width = width;
        return this;
    }

    public ImageMessage height(float height) {
        this.height = height;
        return this;
    }

    /**
     * Starting a chain here, rather than from BaseMessage.build(), yields an ImageMessage, so the
     * casts in the overrides below always succeed.
     */
    public static ImageMessage build() {
        return new ImageMessage();
    }

    /**
     * The base setter returns this, so the cast only narrows the type. Base setters that are not
     * overridden here, such as order, jumpUrl, telNo or rangeTime, still return BaseMessage.
     * Calling one mid-chain hides the image setters unless the result is cast back.
     */
    @Override
    public ImageMessage messageId(String messageId) {
        return (ImageMessage) super.messageId(messageId);
    }

    @Override
    public ImageMessage selfId(String selfId) {
        return (ImageMessage) super.selfId(selfId);
    }

    @Override
    public ImageMessage selfName(String selfName) {
        return (ImageMessage) super.selfName(selfName);
    }

    @Override
    public ImageMessage selfAvatar(String selfAvatar) {
        return (ImageMessage) super.selfAvatar(selfAvatar);
    }

    @Override
    public ImageMessage peerId(String peerId) {
        return (ImageMessage) super.peerId(peerId);
    }

    @Override
    public ImageMessage peerName(String peerName) {
        return (ImageMessage) super.peerName(peerName);
    }

    @Override
    public ImageMessage peerAvatar(String peerAvatar) {
        return (ImageMessage) super.peerAvatar(peerAvatar);
    }

    @Override
    public ImageMessage dateTime(String date) {
        return (ImageMessage) super.dateTime(date);
    }

    @Override
    public ImageMessage messageSummary(String summary) {
        return (ImageMessage) super.messageSummary(summary);
    }

    @Override
    public ImageMessage messageBody(String body) {
        return (ImageMessage) super.messageBody(body);
    }

    @Override
    public ImageMessage sendStatus(SendStatus status) {
        return (ImageMessage) super.sendStatus(status);
    }

    @Override
    public ImageMessage messageType(IMsgType messageType) {
        return (ImageMessage) super.messageType(messageType);
    }

    @Override
    public ImageMessage isSender(boolean isSender) {
        return (ImageMessage) super.isSender(isSender);
    }

    @Override
    public IMessageTranslator getTranslate() {
        // Uses translator index 2 instead of the base index 0, so image messages are translated
        // separately from plain ones.
        return BellKit.getInstance().getTranslate(2);
    }

}
