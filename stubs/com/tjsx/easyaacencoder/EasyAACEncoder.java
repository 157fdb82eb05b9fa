// Stand-in for the maker's native G.726-to-AAC encoder (a JNI library no registry serves): it keeps the
// codec and encodes nothing, so a download becomes a video-only MP4.
package com.tjsx.easyaacencoder;

public class EasyAACEncoder {

    private static int sCodec;

    public static void start(int codec) {
        sCodec = codec;
    }

    /** Returns non-zero: no AAC file is written. */
    public static int encodeFile(String g726In, String aacOut) {
        return -1;
    }
}
