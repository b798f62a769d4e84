/*
 * Stand-in for xUtils 2 (not served here): loads an image from http(s), from "assets/..." or from a
 * file path on a background thread, and shows it in an ImageView or as another view's background.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The last image asked for per view, so a late load does not cover a newer one. */
    private static final Map<View, String> WANTED = new WeakHashMap<View, String>();
    private final Context context;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void display(final View view, final String uri) {
        WANTED.put(view, uri);
        if (uri == null || uri.length() == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try {
                    InputStream in = open(uri);
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (IOException e) {
                    return;
                }
                if (bitmap == null) {
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!uri.equals(WANTED.get(view))) {
                            return; // the view was given another image meanwhile
                        }
                        if (view instanceof ImageView) {
                            ((ImageView) view).setImageBitmap(bitmap);
                        } else {
                            view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
                        }
                    }
                });
            }
        }).start();
    }

    private InputStream open(String uri) throws IOException {
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            return new URL(uri).openStream();
        }
        if (uri.startsWith("assets/")) {
            return context.getAssets().open(uri.substring("assets/".length()));
        }
        return new FileInputStream(uri);
    }
}
