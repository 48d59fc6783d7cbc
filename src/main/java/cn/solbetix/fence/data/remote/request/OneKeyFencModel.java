/*
 * Holds the one-key fence input, a region array plus IMEI and map type, and implements Parcelable
 * so it can travel in Intents and Bundles.
 */
package cn.solbetix.fence.data.remote.request;

import android.os.Parcel;
import android.os.Parcelable;

public class OneKeyFencModel implements Parcelable {

	public double[] MRegion;
	public long IMEI;
	public int MapType;

	public OneKeyFencModel() {

	}

	protected OneKeyFencModel(Parcel in) {
		// The fields must be read in exactly the order writeToParcel writes them; any mismatch
		// shifts every later field.
		MRegion = in.createDoubleArray();
		IMEI = in.readLong();
		MapType = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDoubleArray(MRegion);
		dest.writeLong(IMEI);
		dest.writeInt(MapType);
	}

	@Override
	public int describeContents() {
		// 0 marks that the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * Android looks up CREATOR by name through reflection, so it must stay public static final.
	 */
	public static final Creator<OneKeyFencModel> CREATOR = new Creator<OneKeyFencModel>() {
		@Override
		public OneKeyFencModel createFromParcel(Parcel in) {
			return new OneKeyFencModel(in);
		}

		@Override
		public OneKeyFencModel[] newArray(int size) {
			return new OneKeyFencModel[size];
		}
	};
}
