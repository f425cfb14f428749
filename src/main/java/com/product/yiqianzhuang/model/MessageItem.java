/*
 * Message row with public fields and no accessors; type holds its code as a string, not a number.
 */
package com.product.yiqianzhuang.model;

import java.io.Serializable;

/**
 * 同行交流的一条消息（列表中的一行）：type为消息类型，0系统通知、1求合作、2招聘
 */
public class MessageItem implements Serializable {

    public long id;
    public String type;
    public String title;
    /** 摘要：求合作为返佣描述，招聘为薪资福利，通知为内容 */
    public String content;
    public String cityName;
    public String createDate;
}
