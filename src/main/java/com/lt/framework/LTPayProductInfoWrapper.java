/*
 * Defines the shape of the JSON string that purchase receives as serverParam. LTAliPayService
 * parses it with fastjson and uses only the nested serverParam field, as the Alipay order string.
 * Every field is a String, including orderAmount. toString turns the fields into JSON and writes a
 * null field as "".
 */
package com.lt.framework;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class LTPayProductInfoWrapper
{
    public String productId;
    public String productName;
    public String productDesc;
    public String orderAmount;
    public String serverParam;
    public String cpOrderNumber;

    @Override
    public String toString()
    {
        return JSON.toJSONString(this, SerializerFeature.WriteNullStringAsEmpty, SerializerFeature.WriteNullBooleanAsFalse, SerializerFeature.WriteNullNumberAsZero, SerializerFeature.WriteNullListAsEmpty);
    }
}
