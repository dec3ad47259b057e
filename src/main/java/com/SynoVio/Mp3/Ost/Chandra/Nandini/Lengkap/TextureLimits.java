/*
 * Two static fields written and read on different threads; volatile makes a value written by one
 * thread visible to readers on another.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

/**
 * The largest bitmap the hardware canvas takes, recorded by MaxTextureSizeLinearLayout on its first
 * draw; 0 until then.
 */
final class TextureLimits {
    static volatile int maxWidth;
    static volatile int maxHeight;

    private TextureLimits() {
    }
}
