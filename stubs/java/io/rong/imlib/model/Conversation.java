/* Part of the RongCloud IM stand-in (see io.rong.imkit.RongIM): conversation types. */
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {
    public enum ConversationType {
        PRIVATE, CUSTOMER_SERVICE;

        /** The type's name in a conversation uri, e.g. "private". */
        public String getName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
