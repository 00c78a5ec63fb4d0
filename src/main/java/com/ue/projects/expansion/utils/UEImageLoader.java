/*
 * Static helpers that run each URL through UEMaster.fixURLWithReplacementDomains and then fetch
 * the image with Picasso or Glide. The getImage variants are synchronous and hand back a Bitmap.
 * The loadImage variants are asynchronous and deliver into a Picasso Target, a Glide CustomTarget
 * or an ImageView. Every ImageView overload fills in defaults (null width, height, placeholder and
 * listener, false for circle) and ends in the eight-argument loadImage. That method sends GIF URLs
 * to Glide and everything else to Picasso, and reports the outcome to an optional ImageListener.
 */
package com.ue.projects.expansion.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.ue.projects.expansion.interfaces.ImageListener;
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster;

import java.io.IOException;

public class UEImageLoader {

    /**
     * Picasso's get() blocks until the download finishes, so call this off the main thread. On an
     * IOException the method does not rethrow: it decodes the platform's gallery_thumb drawable
     * from the system resources, so callers get a stand-by bitmap instead of an error.
     */
    public static Bitmap getImage(Context context, String url) throws IOException{
        Bitmap image;
        String imageUrl = UEMaster.fixURLWithReplacementDomains(url);
        try {
            image = Picasso.get().load(imageUrl).get();
        } catch (IOException e) {
            image = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.gallery_thumb);
        }

        return image;
    }

    /**
     * Unlike the two-argument variant this has no fallback, so an IOException from Picasso reaches
     * the caller. The bitmap is resized to exactly width by height.
     */
    public static Bitmap getImage(Context context, String url, int width, int height) throws IOException{
        Bitmap image;
        String imageUrl = UEMaster.fixURLWithReplacementDomains(url);
        image = Picasso.get().load(imageUrl).resize(width, height).get();

        return image;
    }

    /**
     * Asynchronous Picasso load; the resized bitmap, or the failure, is delivered through the
     * caller's Target callbacks.
     */
    public static void loadImage(Context context, String url, int width, int height, Target target){
        String imageUrl = UEMaster.fixURLWithReplacementDomains(url);
        Picasso.get().load(imageUrl).resize(width, height).into(target);
    }

    public static void loadImage(Context context, String url, CustomTarget<Bitmap> target){
        // Passing 0,0 makes the next overload skip its sizing branch, so Glide gets no override.
        loadImage(context, url, 0, 0, target);
    }

    public static void loadImage(Context context, String url, int width, int height, CustomTarget<Bitmap> target){
        String imageUrl = UEMaster.fixURLWithReplacementDomains(url);
        RequestBuilder<Bitmap> builder = Glide.with(context)
                .asBitmap()
                .load(imageUrl);
        Picasso.get().load(imageUrl);
        // Sizing applies only if at least one side is positive; a zero side becomes SIZE_ORIGINAL
        // so that side is left unconstrained. For example, width 300 and height 0 adds FIT_CENTER
        // downsampling and override(300, SIZE_ORIGINAL), which fits the image to 300 pixels wide
        // while keeping its aspect ratio.
        if(width >0 || height >0){
            if(width == 0 || height == 0){
                builder = builder.downsample(DownsampleStrategy.FIT_CENTER);
            }
            builder = builder.override(width == 0 ? com.bumptech.glide.request.target.Target.SIZE_ORIGINAL : width,
                    height == 0 ? com.bumptech.glide.request.target.Target.SIZE_ORIGINAL : height);
        }
        builder.into(target);
    }

    public static void loadImage(Context context, String url, ImageView imageView){
        loadImage(context, url, imageView, null, null);
    }

    public static void loadImage(Context context, String url, ImageView imageView, Integer width){
        loadImage(context, url, imageView, width, null);
    }

    public static void loadImage(Context context, String url, ImageView imageView, final ImageListener listener){
        loadImage(context, url, imageView, null, false, listener);
    }

    public static void loadImage(Context context, String url, ImageView imageView, boolean isCircle, final ImageListener listener){
        loadImage(context, url, imageView, null, isCircle, listener);
    }

    public static void loadImage(Context context, String url, ImageView imageView, Integer width, final ImageListener listener){
        loadImage(context, url, imageView, width, null, null, false, listener);
    }

    public static void loadImage(Context context, String url, ImageView imageView, Integer width, boolean isCircle, final ImageListener listener){
        loadImage(context, url, imageView, width, null, null, isCircle, listener);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int placeholderRes){
        loadImage(context, url, imageView, null, null, ContextCompat.getDrawable(context, placeholderRes), null);
    }

    public static void loadImage(Context context, String url, ImageView imageView, Integer width, int placeholderRes, final ImageListener listener){
        loadImage(context, url, imageView, width, null, ContextCompat.getDrawable(context, placeholderRes), listener);
    }

    public static void loadImage(Context context, String url, ImageView imageView, Integer width, Drawable placeholderDrawable, final ImageListener listener){
        loadImage(context, url, imageView, width, null, placeholderDrawable, listener);
    }

    public static void loadImage(Context context, String url, ImageView imageView, Integer width, Integer height, int placeholderRes, final ImageListener listener){
        loadImage(context, url, imageView, width, height, ContextCompat.getDrawable(context, placeholderRes), listener);
    }

    public static void loadImage(Context context, String url, ImageView imageView, Integer width, Integer height, Drawable placeholderDrawable, final ImageListener listener){
        loadImage(context, url, imageView, width, height, placeholderDrawable, false, listener);
    }

    /**
     * Every ImageView overload ends here; a null width or height means no resize, and a null
     * placeholder means none is shown.
     */
    public static void loadImage(Context context, String url, ImageView imageView, Integer width, Integer height, Drawable placeholderDrawable, boolean isCircle, final ImageListener listener){
        // With no context nothing is loaded and the listener is never called.
        if(context == null){
            return;
        }

        String imageUrl = UEMaster.fixURLWithReplacementDomains(url);

        // GIF URLs load through Glide as Drawables, which keeps any animation; all other URLs take
        // the Picasso branch.
        if (Utils.isExtension(imageUrl, "gif")) {
            RequestBuilder<Drawable> requestBuilder = Glide
                    .with(context)
                    .load(imageUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                            if(listener != null){
                                listener.onError();
                            }
                            // Returning false lets Glide go on with its normal handling after the
                            // listener has been told.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The drawable is set by hand only if the view is still empty.
                            // Returning false below also lets Glide's own ImageView target set the
                            // resource.
                            if(imageView.getDrawable() == null){
                                imageView.setImageDrawable(resource);
                            }
                            if (listener != null) {
                                listener.onSuccess();
                            }
                            return false;
                        }
                    });
            if(width!=null){
                // A missing height is passed as 0 to Glide's override.
                requestBuilder = requestBuilder.override(width, height!=null?height:0);
            }
            if(placeholderDrawable!=null){
                requestBuilder = requestBuilder.placeholder(placeholderDrawable);

            }
            // isCircle only has an effect on this GIF path; the Picasso branch applies no crop.
            if(isCircle){
                requestBuilder = requestBuilder.circleCrop();
            }
            requestBuilder.into(imageView);
        }else{
            RequestCreator requestCreator = Picasso.get().load(imageUrl);
            if(width!=null){
                // With height null, Picasso's resize(width, 0) scales the image to the given width
                // and keeps its aspect ratio.
                requestCreator.resize(width, height!=null?height:0);
            }

            if(placeholderDrawable!=null){
                requestCreator.placeholder(placeholderDrawable);
            }

            // Picasso's callback is mapped onto the optional ImageListener; the exception in
            // onError is not passed on.
            requestCreator.into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    if(listener != null){
                        listener.onSuccess();
                    }
                }

                @Override
                public void onError(Exception e) {
                    if(listener != null){
                        listener.onError();
                    }
                }
            });
        }
    }
}
