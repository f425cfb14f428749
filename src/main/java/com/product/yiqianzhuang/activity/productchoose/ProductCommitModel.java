package com.product.yiqianzhuang.activity.productchoose;

import android.os.Parcel;
import android.os.Parcelable;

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

	
	public static final Creator CREATOR = new ProductCommitModelCreator();

	@Override
	public int describeContents() {
		
		return 0;
	}

	/**
	 * Writes applyIds, count, typeCode; CREATOR has to read them back in this same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeString(applyIds);
		dest.writeInt(count);
		dest.writeInt(typeCode);
		
	}

}
