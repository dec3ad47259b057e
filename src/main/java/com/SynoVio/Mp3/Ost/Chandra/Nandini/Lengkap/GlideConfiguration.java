/*
 * Configures Glide as a GlideModule: applyOptions asks for images to be decoded preferring full
 * 32-bit ARGB_8888 colour, and registerComponents leaves Glide's components unchanged.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.content.Context;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
   @Override
   public final void applyOptions(Context context, GlideBuilder builder) {
      builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
   }

   @Override
   public final void registerComponents(Context context, Glide glide) {
   }
}
