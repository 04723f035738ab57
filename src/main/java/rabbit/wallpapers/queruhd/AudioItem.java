/*
 * Wraps one audio URL so it can be written to a Parcel and rebuilt from it; writeToParcel and
 * CREATOR must write and read the same single string in the same order.
 */
package rabbit.wallpapers.queruhd;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An item the audio service plays.
 */
public class AudioItem implements Parcelable {

    final String url;

    public AudioItem(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel source) {
            // Reads back the one string that writeToParcel wrote, so a null url comes back as
            // null.
            return new AudioItem(source.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
