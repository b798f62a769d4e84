/*
 * One shared Gson instance turns JSON text into an object of the given class.
 */
package telnoza.com.cn.peixunjia.util;

import com.google.gson.Gson;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T jsonToBean(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
