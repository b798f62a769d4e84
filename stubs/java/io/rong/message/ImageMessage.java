/* Part of the RongCloud IM stand-in (see io.rong.imkit.RongIM): an image message. */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
    private final Uri localUri;
    private final Uri remoteUri;

    /** localUri: the copy on this device, null when there is none. */
    public ImageMessage(Uri localUri, Uri remoteUri) {
        this.localUri = localUri;
        this.remoteUri = remoteUri;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }
}
