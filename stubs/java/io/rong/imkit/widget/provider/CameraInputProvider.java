/* Part of the RongCloud IM stand-in (see RongIM): the "take a photo" entry of the input area. */
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class CameraInputProvider extends InputProvider.ExtendProvider {
    public CameraInputProvider(RongContext context) {
        super(context);
    }
}
