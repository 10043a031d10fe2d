/*
 * Maps each message kind to its sender. Each createSender call builds a fresh helper, but the
 * singleton getInstance keeps only the first one it received, so later helpers go unused.
 */
package com.dianping.parrot.parrotlib.common;

import com.dianping.parrot.parrotlib.helper.MediaSenderHelper;
import com.dianping.parrot.parrotlib.helper.TxtSenderHelper;
import com.dianping.parrot.parrotlib.interfaces.ISender;

public enum Sender {

    TXT(1) {
        @Override
        public ISender createSender() {
            return TextSender.getInstance(new TxtSenderHelper());
        }
    },
    MEDIA(2) {
        @Override
        public ISender createSender() {
            return MediaSender.getInstance(new MediaSenderHelper());
        }
    };

    public int type;

    Sender(int type) {
        this.type = type;

    }

    public abstract ISender createSender();
}
