/* Part of the RongCloud IM stand-in (see RongIM): an entry of a conversation's input area. */
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public abstract class InputProvider {
    protected final RongContext context;

    InputProvider(RongContext context) {
        this.context = context;
    }

    /** An entry of the input area's "more" panel (images, camera). */
    public abstract static class ExtendProvider extends InputProvider {
        public ExtendProvider(RongContext context) {
            super(context);
        }
    }
}
