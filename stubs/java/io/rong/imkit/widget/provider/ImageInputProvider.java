/* Part of the RongCloud IM stand-in (see RongIM): the "send an image" entry of the input area. */
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class ImageInputProvider extends InputProvider.ExtendProvider {
    public ImageInputProvider(RongContext context) {
        super(context);
    }
}
