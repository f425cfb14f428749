/*
 * Holds one job posting as plain public fields with no logic, added to those it inherits from
 * MessageItem.
 */
package com.product.yiqianzhuang.model;

/**
 * 招聘信息：招聘列表中的一条消息，也是“我发布的招聘”中的一条（status 0审核中、1已发布、2未通过）
 */
public class JobItem extends MessageItem {

    public int count;
    public String require;
    public String salary;
    public String endDate;
    public String contact;
    public String mobile;
    public String companyName;
    public int status;
    public String errorMessage;
}
