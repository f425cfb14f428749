/*
 * Holds one chosen application, an institution number and a product number, and lets it travel
 * between Android components as a Parcelable. writeToParcel writes both strings, and the nested
 * creator reads them back in the same order to build a new model.
 */
package com.product.yiqianzhuang.activity.productchoose;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选中的一个申请：机构（公司）编号和产品编号，提交客户信息时每个成为applyInfo中的一项。
 */
public class ChooseProductModel implements Parcelable {

	/**
	 * Either value may be null, because Parcel writeString and readString carry null through
	 * unchanged.
	 */
	private String companyId;
	private String lenderId;

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getLenderId() {
		return lenderId;
	}

	public void setLenderId(String lenderId) {
		this.lenderId = lenderId;
	}

	/**
	 * Android looks up a public static field named CREATOR to rebuild instances, so this field
	 * must keep its name.
	 */
	public static final Creator<ChooseProductModel> CREATOR = new ChooseProductModelCreator();

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/**
	 * Writes companyId, lenderId; CREATOR reads them back in this same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(companyId);
		dest.writeString(lenderId);
	}

	/**
	 * 从Parcel还原：按写入的顺序读出机构编号和产品编号
	 */
	private static class ChooseProductModelCreator implements Creator<ChooseProductModel> {

		@Override
		public ChooseProductModel createFromParcel(Parcel source) {
			ChooseProductModel model = new ChooseProductModel();
			model.setCompanyId(source.readString());
			model.setLenderId(source.readString());
			return model;
		}

		@Override
		public ChooseProductModel[] newArray(int size) {
			return new ChooseProductModel[size];
		}
	}
}
