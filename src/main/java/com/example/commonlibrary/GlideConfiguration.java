package com.example.commonlibrary;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

import unnamed.ImageLoader2;
import unnamed.ImageModule;

public class GlideConfiguration implements ImageModule {
    /**
     * Prefers ARGB_8888 decoding, four bytes per pixel, keeping alpha and full colour at the cost
     * of memory.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        //设置成高质量
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, ImageLoader2 glide) {

    }
}
