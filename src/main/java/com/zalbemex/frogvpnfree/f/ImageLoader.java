package com.zalbemex.frogvpnfree.f;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.h_2;
import com.bumptech.glide.p.g_2;
import com.zalbemex.frogvpnfree.R;

import kotlin.x.d.i;

public final class ImageLoader {
    public static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    /**
     * url is a relative path joined to a fixed base with no slash added. For example, "a.png"
     * becomes base + "a.png".
     */
    public final void load(ImageView imageView, String url) {
        i.e(imageView, "imageView");
        i.e(url, "url");
        g_2 options = new g_2().m0(R.drawable.thumb);
        i.d(options, "RequestOptions()\n       …eholder(R.drawable.thumb)");
        h_2<Drawable> builder = com.bumptech.glide.b.u(imageView).o("http://203.0.113.1/" + url);
        builder.a(options);
        builder.r(imageView);
    }
}
