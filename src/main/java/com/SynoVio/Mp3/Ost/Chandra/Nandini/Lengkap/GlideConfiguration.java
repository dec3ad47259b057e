package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements a {
   @Override
   public final void a(f_2 builder) {
      // Ask Glide to decode images as ARGB_8888 rather than a lower-quality format.
      builder.g = DecodeFormat.PREFER_ARGB_8888;
   }
}
