package telnoza.com.cn.peixunjia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Pattern;

public class Utils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * The app's folder for downloads, records and images; it is what the cache size counts.
     */
    public static String tempFilePath(Context context) {
        File dir = new File(context.getCacheDir(), "temp");
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * The last part of a url or path: "http://h/a/b.mp3" gives "b.mp3".
     */
    public static String getFileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * 手机号码: 11 digits starting with 1 and 3-9.
     */
    public static boolean isPhoneNum(String num) {
        return num != null && PHONE.matcher(num).matches();
    }

    public static void showSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void hideSoftInput(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(path.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A circle cut from the middle of the bitmap.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        canvas.translate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        paint.setShader(shader);
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, size / 2f, paint);
        return out;
    }

    /**
     * Shows the image at path, a file path or an http url, made round, as the view's background.
     * Safe from any thread.
     */
    public static void setRoundBackImg(final String path, final View view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                showRound(path != null && path.startsWith("http") ? fromUrl(path) : BitmapFactory.decodeFile(path), view);
            }
        }).start();
    }

    /**
     * Shows the image at url, made round, as the view's background; it is kept in the temp folder
     * under the user's id. Safe from any thread.
     */
    public static void setRoundBackImgFromUrl(final Context context, final String url, final View view, final String userId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(tempFilePath(context) + "/header/" + userId + ".png");
                Bitmap bitmap = fromUrl(url);
                if (bitmap != null) {
                    saveBitmap(bitmap, file.getPath());
                }
                // offline: the kept copy, if any, is shown
                showRound(BitmapFactory.decodeFile(file.getPath()), view);
            }
        }).start();
    }

    /** The image at url, or null when it can't be fetched. */
    private static Bitmap fromUrl(String url) {
        try {
            InputStream in = new URL(url).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    private static void showRound(Bitmap bitmap, final View view) {
        if (bitmap == null) {
            return;
        }
        final Bitmap round = toRoundBitmap(bitmap);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), round));
            }
        });
    }

    /**
     * Size of the temp folder, as "12KB" or "1.5MB".
     */
    public static String getCacheSize(Context context) {
        long size = sizeOf(new File(tempFilePath(context)));
        if (size < 1024 * 1024) {
            return size / 1024 + "KB";
        }
        return String.format("%.1fMB", size / 1024f / 1024f);
    }

    public static void clearCache(Context context) {
        delete(new File(tempFilePath(context)));
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
                child.delete();
            }
        }
    }
}
