/*
 * Maps each configuration kind to a lowercase text key and back.
 */
package se.obmevo.fx.config;

public enum ConfigValueType {

	CUSTOM("custom"),
	STRING("string"),
	INT("int");

	private String mstrValue;
	
	private ConfigValueType(String strValue) {
		mstrValue = strValue;
	}

	public String getValue() {
		return mstrValue;
	}
	
	/**
	 * Returns null for unknown or null input.
	 */
	public static ConfigValueType parse(String strValue) {
		for(ConfigValueType data : values()) {
			if ( data.getValue().equals(strValue)) {
				return data;
			}
		}
		return null;
	}
}
