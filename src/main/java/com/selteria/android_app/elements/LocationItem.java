/*
 * Holds a location choice as four strings and carries it between screens through a Parcel. The
 * Parcel constructor reads the fields in the same order that writeToParcel writes them, and
 * Android uses CREATOR to rebuild instances.
 */
package com.selteria.android_app.elements;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A location filter: the country, state and city sent to the server, and the text shown for it.
 */
public class LocationItem implements Parcelable {

	public String country;
	public String state;
	public String city;
	public String text;

	public LocationItem(String country, String state, String city, String text) {
		this.country = country;
		this.state = state;
		this.city = city;
		this.text = text;
	}

	/**
	 * Parcel values carry no names, so any change to this order must be mirrored in writeToParcel.
	 */
	protected LocationItem(Parcel in) {
		country = in.readString();
		state = in.readString();
		city = in.readString();
		text = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(country);
		dest.writeString(state);
		dest.writeString(city);
		dest.writeString(text);
	}

	public static final Parcelable.Creator<LocationItem> CREATOR = new Parcelable.Creator<LocationItem>() {
		public LocationItem createFromParcel(Parcel in) {
			return new LocationItem(in);
		}

		public LocationItem[] newArray(int size) {
			return new LocationItem[size];
		}
	};
}
