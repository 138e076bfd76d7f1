/*
 * Holds a user's nickname, ID and avatar URL. toString turns them into JSON and writes a null
 * field as an empty string, so a missing avatarUrl comes out as "avatarUrl":"".
 */
package com.lt.framework;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class LTLoginInfo
{
    public String nickName;
    public String id;
    public String avatarUrl;

    @Override
    public String toString()
    {
        return JSON.toJSONString(this, SerializerFeature.WriteNullStringAsEmpty, SerializerFeature.WriteNullBooleanAsFalse, SerializerFeature.WriteNullNumberAsZero, SerializerFeature.WriteNullListAsEmpty);
    }
}
