/*
 * Base for the JSON-backed beans. Redeclaring decode and encode as abstract makes every concrete
 * subclass supply both.
 */
package com.valretix.aggregationad.bean;

import org.json.JSONObject;

/**
 * 该抽象类规定对外提供一个统一接口，使通过接口对{@link JSONObject}进行编码解码
 */
public abstract class Serialization implements AdPrase {

    @Override
    public abstract void decode(JSONObject pJSONObject);

    @Override
    public abstract JSONObject encode(Object object);
}
