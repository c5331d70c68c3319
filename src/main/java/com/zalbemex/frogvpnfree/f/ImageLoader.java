/*
 * Loads a remote image into an ImageView with Glide and shows the thumb drawable until the
 * download completes. The full address is the result of ServerSetting.url for a fixed base string
 * with the given url appended, so callers pass only the relative path.
 */
package com.zalbemex.frogvpnfree.f;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.zalbemex.frogvpnfree.R;

import kotlin.jvm.internal.Intrinsics;

public final class ImageLoader {
    public static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public static final void load(ImageView imageView, String url) {
        Intrinsics.checkNotNullParameter(imageView, "imageView");
        Intrinsics.checkNotNullParameter(url, "url");
        RequestOptions options = new RequestOptions().placeholder(R.drawable.thumb);
        Intrinsics.checkNotNullExpressionValue(options, "RequestOptions()\n       …eholder(R.drawable.thumb)");
        RequestBuilder<Drawable> builder = Glide.with(imageView).load(ServerSetting.url("http://203.0.113.1/") + url);
        builder.apply(options);
        builder.into(imageView);
    }
}
