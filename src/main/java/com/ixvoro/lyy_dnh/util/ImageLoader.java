/*
 * Loads images into ImageViews through Picasso; every variant skips null or empty paths and shows
 * the stub drawable while loading and the error drawable on failure. The variants differ in source
 * and sizing: with fits a URL to the view, withSize crops a file to a square, and the rest go
 * through transformation, which shrinks the bitmap to the view's current width. All but with
 * decode as RGB_565 and bypass Picasso's memory cache for both reads and writes, and the two file
 * loads are grouped under tag.
 */
package com.ixvoro.lyy_dnh.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ixvoro.lyy_dnh.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;

public class ImageLoader
{

    public static void with(Context context, String imageUrl, ImageView imageView)
    {
        // For an empty path nothing is requested, so the view keeps whatever it showed before.
        if (!TextUtils.isEmpty(imageUrl))
            Picasso.with(context).load(imageUrl).fit().placeholder(R.drawable.icon_stub).error(R.drawable.icon_error).into(imageView);

    }

    public static void withhttp(Context context, String imageUrl, ImageView imageView)
    {
        if (!TextUtils.isEmpty(imageUrl))
        {
            Picasso.with(context).load(imageUrl).transform(transformation(imageView, "transformation")).config(Bitmap.Config.RGB_565).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .placeholder(R.drawable.icon_stub).error(R.drawable.icon_error).into(imageView);
        }
    }

    public static void withpath(Context context, String imageUrl, ImageView imageView)
    {
        if (!TextUtils.isEmpty(imageUrl))
        {
            Picasso.with(context).load(new File(imageUrl)).transform(transformation(imageView, "transformation")).tag(tag).config(Bitmap.Config.RGB_565)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).placeholder(R.drawable.icon_stub).error(R.drawable.icon_error).into(imageView);
        }

    }

    public static void withSize(Context context, String imageUrl, int size, ImageView imageView)
    {
        if (!TextUtils.isEmpty(imageUrl))
        {
            // size is in pixels for both sides; centerCrop fills the square and trims the longer
            // dimension.
            Picasso.with(context).load(new File(imageUrl)).resize(size, size).centerCrop().tag(tag)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).config(Bitmap.Config.RGB_565).placeholder(R.drawable.icon_stub)
                    .error(R.drawable.icon_error).into(imageView);
        }

    }

    /**
     * Same load as withhttp; only the transformation name, and so its key, differs.
     */
    public static void withhttpSize(Context context, String imageUrl, ImageView imageView)
    {
        if (!TextUtils.isEmpty(imageUrl))
        {
            Picasso.with(context).load(imageUrl).transform(transformation(imageView, "transformation2")).config(Bitmap.Config.RGB_565).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .placeholder(R.drawable.icon_stub).error(R.drawable.icon_error).into(imageView);
        }
    }

    /**
     * One shared object marks the file loads, so Picasso's tag calls can pause, resume or cancel
     * them together.
     */
    public static Object tag = new Object();

    // 按目标控件宽度等比缩放，每次加载按它自己的控件；name 只区分缓存键
    public static Transformation transformation(final ImageView imageview, final String name)
    {
        return new Transformation()
        {

            @Override
            public Bitmap transform(Bitmap source)
            {
                // The width is read when the bitmap arrives. A view not yet laid out reports 0,
                // and the checks below then return the source unscaled.
                int desiredWidth = imageview.getWidth();

                // This only shrinks: a 1000x600 bitmap for a 500 px wide view gives a ratio of 0.6
                // and a 500x300 result, while a bitmap narrower than the view is kept as is.
                if (source.getWidth() != 0 && source.getWidth() >= desiredWidth)
                {
                    double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                    int targetheight = (int) (desiredWidth * aspectRatio);
                    if (targetheight != 0 && desiredWidth != 0)
                    {
                        Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth, targetheight, false);
                        // createScaledBitmap can return the source itself when no scaling is
                        // needed, so the source is recycled only when a new bitmap has replaced
                        // it.
                        if (result != source)
                        {
                            source.recycle();
                        }
                        return result;
                    }
                    return source;
                }
                else
                {
                    return source;
                }
            }

            @Override
            public String key()
            {
                // The key names the loader, not the actual width; these loads also bypass the memory
                // cache.
                return name + " desiredWidth";
            }
        };
    }

}
