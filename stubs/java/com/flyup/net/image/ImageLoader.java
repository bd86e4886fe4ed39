/*
 * Stand-in for the flyup framework's ImageLoader: loads an image URL into an ImageView through
 * Picasso 2.5.2, with optional placeholder/error drawables; loadCircle crops it to a circle.
 */
package com.flyup.net.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

public class ImageLoader {

    public static void load(ImageView view, String url) {
        if (hasPath(view, url)) {
            request(view, url).into(view);
        }
    }

    public static void load(ImageView view, String url, int placeholder) {
        request(view, url).placeholder(placeholder).error(placeholder).into(view);
    }

    public static void load(ImageView view, String url, int placeholder, int error) {
        request(view, url).placeholder(placeholder).error(error).into(view);
    }

    public static void loadCircle(ImageView view, String url) {
        if (hasPath(view, url)) {
            request(view, url).transform(CIRCLE).into(view);
        }
    }

    /** With no path and no placeholder given, the view keeps its own picture. */
    private static boolean hasPath(ImageView view, String url) {
        if (url != null && url.trim().length() > 0) {
            return true;
        }
        Picasso.with(view.getContext()).cancelRequest(view);
        return false;
    }

    private static RequestCreator request(ImageView view, String url) {
        // Picasso refuses an empty path; no path shows only the placeholder given.
        return Picasso.with(view.getContext()).load(url == null || url.trim().length() == 0 ? null : url);
    }

    private static final Transformation CIRCLE = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap square = Bitmap.createBitmap(source, x, y, size, size);
            if (square != source) {
                source.recycle();
            }
            Bitmap.Config config = square.getConfig() != null ? square.getConfig() : Bitmap.Config.ARGB_8888;
            Bitmap circle = Bitmap.createBitmap(size, size, config);
            Canvas canvas = new Canvas(circle);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            square.recycle();
            return circle;
        }

        @Override
        public String key() {
            return "circle";
        }
    };
}
