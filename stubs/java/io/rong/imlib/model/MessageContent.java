/* Part of the RongCloud IM stand-in (see io.rong.imkit.RongIM): what a message carries. */
package io.rong.imlib.model;

public abstract class MessageContent {
}
