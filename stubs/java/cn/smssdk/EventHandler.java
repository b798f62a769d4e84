/* Stand-in for SMSSDK (a cloud SMS verification service, not served here): the callback the app registers. */
package cn.smssdk;

public class EventHandler {

    /** Called on a background thread after a code was sent or a submitted code was checked. */
    public void afterEvent(int event, int result, Object data) {
    }
}
