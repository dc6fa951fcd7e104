package com.selteria.android_app.elements;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An id and the text shown for it, passed between screens as a filter or a choice.
 */
public class GenericItem implements Parcelable {

	public String id;
	public String text;

	public GenericItem(String id, String text) {
		this.id = id;
		this.text = text;
	}

	/**
	 * Reads in the order writeToParcel writes (id, then text). A new field has to be added to both
	 * at the same place.
	 */
	protected GenericItem(Parcel in) {
		id = in.readString();
		text = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(text);
	}

	/**
	 * Android needs this static CREATOR to rebuild the item on the receiving screen.
	 */
	public static final Parcelable.Creator<GenericItem> CREATOR = new Parcelable.Creator<GenericItem>() {
		public GenericItem createFromParcel(Parcel in) {
			return new GenericItem(in);
		}

		public GenericItem[] newArray(int size) {
			return new GenericItem[size];
		}
	};
}
