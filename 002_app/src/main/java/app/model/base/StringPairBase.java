/*
 * Base for parcelable key/value string pairs; subclasses supply the CREATOR and call the parcel
 * constructor.
 */
package app.model.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Key/value pair of strings; the parcel holds the key, then the value.
 */
public abstract class StringPairBase implements Parcelable {
  public final String key;
  public final String value;

  protected StringPairBase(String key, String value) {
    this.key = key;
    this.value = value;
  }

  /**
   * Arguments evaluate left to right, so the first read is the key; swapping the writes would swap
   * the fields.
   */
  protected StringPairBase(Parcel source) {
    this(source.readString(), source.readString());
  }

  @Override
  public int describeContents() {
    // No file descriptors are written.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(key);
    dest.writeString(value);
  }
}
