package com.product.yiqianzhuang.activity.productchoose;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries apply ids, a count and a type code through a Parcel so they can travel in an Intent or
 * Bundle.
 */
public class ProductCommitModel  implements Parcelable{

	String applyIds;
	int typeCode;
	int count;
	
	
	public void setTypeCode(int typeCode) {
		this.typeCode = typeCode;
	}
	public void setApplyIds(String applyIds) {
		this.applyIds = applyIds;
	}

	
	public void setCount(int count) {
		this.count = count;
	}

	
	/**
	 * Android looks up a public static field named CREATOR to rebuild the object, so it must keep
	 * this name.
	 */
	public static final Creator CREATOR = new ProductCommitModelCreator();

	@Override
	public int describeContents() {
		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// The write order applyIds, count, typeCode must match the creator's read order, since a
		// Parcel holds values by position, not by name.
		dest.writeString(applyIds);
		dest.writeInt(count);
		dest.writeInt(typeCode);
		
	}

	/**
	 * 从Parcel还原：按writeToParcel的顺序读出applyIds、count、typeCode
	 */
	private static class ProductCommitModelCreator implements Creator<ProductCommitModel> {

		@Override
		public ProductCommitModel createFromParcel(Parcel source) {
			ProductCommitModel model = new ProductCommitModel();
			model.setApplyIds(source.readString());
			model.setCount(source.readInt());
			model.setTypeCode(source.readInt());
			return model;
		}

		@Override
		public ProductCommitModel[] newArray(int size) {
			return new ProductCommitModel[size];
		}
	}

}
