/*
 * Delivers the result of a MetadataTask for one AudioItem to the Audio265167 it was made for:
 * loaded ShoutcastInfo goes to showTrackInfo together with that item.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

final class Audio265167$16 implements MetadataTask.Callback {
    final Audio265167 this$0;
    final AudioItem val$item;

    Audio265167$16(Audio265167 audio265167, AudioItem item) {

        super();
        this.this$0 = audio265167;
        this.val$item = item;
    }

    @Override
    public final void onInfoLoaded(ShoutcastInfo info) {
        this.this$0.showTrackInfo(this.val$item, info);
    }

    @Override
    public final void onError(String uri, int status) {
        // Only codes -3 and -1 keep the stream address in lastBadUri. All other codes are ignored.
        switch (status) {

            case -3:
            case -1:
                // Each matching error overwrites the uri kept from any earlier one.
                this.this$0.lastBadUri = uri;
                break;

            default:
                break;

        }
    }
}
