/*
 * Holds the order ID, receipt and user ID for a purchase. toString turns them into JSON and writes
 * a null field as "".
 */
package com.lt.framework;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class LTPayInfo
{
    public String orderId;
    public String receipt;
    public String userId;

    @Override
    public String toString()
    {
        return JSON.toJSONString(this, SerializerFeature.WriteNullStringAsEmpty, SerializerFeature.WriteNullBooleanAsFalse, SerializerFeature.WriteNullNumberAsZero, SerializerFeature.WriteNullListAsEmpty);
    }
}
