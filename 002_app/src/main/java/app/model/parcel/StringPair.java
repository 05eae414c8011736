/*
 * A Parcelable key-value string pair whose CREATOR rebuilds instances through the Parcel
 * constructor of StringPairBase.
 */
package app.model.parcel;

import app.model.base.StringPairBase;

import android.os.Parcel;
import android.os.Parcelable;

public final class StringPair extends StringPairBase {

  /**
   * newArray returns an array of the given size with every slot null.
   */
  public static final Parcelable.Creator<StringPair> CREATOR =
      new Parcelable.Creator() {

        @Override
        public StringPair createFromParcel(Parcel source) {
          return new StringPair(source);
        }

        @Override
        public StringPair[] newArray(int size) {
          return new StringPair[size];
        }
      };

  public StringPair(String key, String value) {
    super(key, value);
  }

  /**
   * Package-private; CREATOR uses it to rebuild an instance from a parcel.
   */
  StringPair(Parcel source) {
    super(source);
  }
}
