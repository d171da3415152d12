/*
 * Contract for beans that decode themselves from JSON and encode themselves back.
 */
package com.valretix.aggregationad.bean;

import org.json.JSONObject;

public interface AdPrase {
	
	public abstract void decode(JSONObject jsonObject);
	
	public abstract JSONObject encode(Object pObject);

}
