package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

/** Attribute arrays of the app's own views, as declared in res/values/attrs.xml. */
final class Styleables {

    static final class AspectRatioStyleable {
        // Indices: 0 aspectMatch, 1 heightRatio, 2 parentId, 3 widthRatio.
        static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;
    }
}
