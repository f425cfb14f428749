/*
 * Plain data holder with public fields and no logic; it implements Serializable, so it can be put
 * in an intent or bundle.
 */
package com.product.yiqianzhuang.activity.peer;

import java.io.Serializable;

/**
 * 我发布的一条求合作：type为贷款类型（AppConfig.getCooperationTypeText），status 0审核中、1已发布、2未通过
 */
public class CooperationItem implements Serializable {
	public long id;
	public int type;
	public String rebateDesc;
	public String require;
	public String cityName;
	public String contact;
	public String mobile;
	public String companyName;
	public String createdDate;
	public String endDate;
	public int status;
	public String errorMessage;
}
