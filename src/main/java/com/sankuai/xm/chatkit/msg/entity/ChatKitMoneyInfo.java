/*
 * Holds the greeting text of a money message; toString prints it for logging.
 */
package com.sankuai.xm.chatkit.msg.entity;

public class ChatKitMoneyInfo {

    public CharSequence greetings;// 祝福语

    @Override
    public String toString() {
        return "ChatKitMoneyInfo{" +
                "greetings='" + greetings + '}';
    }
}
