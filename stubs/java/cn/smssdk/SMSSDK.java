/*
 * Stand-in for SMSSDK (a cloud SMS verification service, not served here): it sends no SMS. It
 * makes a 4-digit code per phone, logs it (tag "SMSSDK"), keeps it, checks the one submitted and
 * tells the registered handlers on a background thread, as the app hands the results to a Handler.
 */
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 1;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = 1;
    public static final int RESULT_ERROR = 0;

    private static final String TAG = "SMSSDK";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final List<EventHandler> HANDLERS = new CopyOnWriteArrayList<EventHandler>();
    private static final Map<String, String> CODES = Collections.synchronizedMap(new HashMap<String, String>());
    private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, TAG);
            t.setDaemon(true);
            return t;
        }
    });

    /** Nothing to set up: no service is reached. */
    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    /** Registering the same handler again does not make it called twice. */
    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !HANDLERS.contains(handler)) {
            HANDLERS.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        HANDLERS.remove(handler);
    }

    /** "Sends" a new code to the phone: logged and kept, then EVENT_GET_VERIFICATION_CODE / RESULT_COMPLETE. */
    public static void getVerificationCode(String country, String phone) {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        CODES.put(phone, code);
        Log.i(TAG, "verification code for " + country + " " + phone + ": " + code);
        fire(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, details(country, phone));
    }

    /** Checks the code against the last one sent to the phone: RESULT_COMPLETE or RESULT_ERROR. */
    public static void submitVerificationCode(String country, String phone, String code) {
        String sent = CODES.get(phone);
        if (sent != null && sent.equals(code)) {
            fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, details(country, phone));
        } else {
            fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    new IllegalArgumentException("wrong verification code for " + phone));
        }
    }

    /** The last code sent to the phone, or null if none was (for tests). */
    public static String getLastCode(String phone) {
        return CODES.get(phone);
    }

    private static Map<String, Object> details(String country, String phone) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("country", country);
        data.put("phone", phone);
        return data;
    }

    private static void fire(final int event, final int result, final Object data) {
        EVENTS.execute(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : HANDLERS) {
                    handler.afterEvent(event, result, data);
                }
            }
        });
    }
}
