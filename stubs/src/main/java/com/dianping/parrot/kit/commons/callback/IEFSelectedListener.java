// Stand-in for the chat kit's callbacks: emotion panel picks.
package com.dianping.parrot.kit.commons.callback;

/**
 * Picks in the emotion panel: an emoji by its key, or a sticker by category, name and file path.
 */
public interface IEFSelectedListener {
    void onEmojiSelected(String key);

    void onStickerSelected(String category, String name, String path);
}
