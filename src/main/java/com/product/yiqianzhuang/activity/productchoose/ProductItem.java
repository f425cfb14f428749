package com.product.yiqianzhuang.activity.productchoose;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选中的一个产品：所属机构和产品（lenderId），列表里显示其说明
 */
public class ProductItem implements Parcelable {

    private final int companyId;
    private final int lenderId;
    private final String label;

    public ProductItem(int companyId, int lenderId, String label) {
        this.companyId = companyId;
        this.lenderId = lenderId;
        this.label = label;
    }

    public int getCompanyId() {
        return companyId;
    }

    public int getLenderId() {
        return lenderId;
    }

    /** 列表里显示的说明：产品名称、费率、额度、期限 */
    @Override
    public String toString() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(companyId);
        out.writeInt(lenderId);
        out.writeString(label);
    }

    public static final Parcelable.Creator<ProductItem> CREATOR = new Parcelable.Creator<ProductItem>() {
        @Override
        public ProductItem createFromParcel(Parcel in) {
            return new ProductItem(in.readInt(), in.readInt(), in.readString());
        }

        @Override
        public ProductItem[] newArray(int size) {
            return new ProductItem[size];
        }
    };
}
