/* Part of the RongCloud IM stand-in (see io.rong.imkit.RongIM): a chat message. */
package io.rong.imlib.model;

public class Message {
    private final MessageContent content;

    public Message(MessageContent content) {
        this.content = content;
    }

    public MessageContent getContent() {
        return content;
    }
}
