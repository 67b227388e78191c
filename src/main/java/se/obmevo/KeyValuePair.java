/*
 * A mutable pair of one key and one value of any types. Either part may be null, and both can be
 * replaced after construction.
 */
package se.obmevo;

import java.io.Serializable;

public class KeyValuePair<K, V> implements Serializable {

	private static final long serialVersionUID = 8824542185346665316L;
	
	private K mstrKey;
	private V mstrValue;
	
	public KeyValuePair(K strKey, V strValue) {
		mstrKey = strKey;
		mstrValue = strValue;
	}
	
	public K getKey() {
		return mstrKey;
	}
	
	public V getValue() {
		return mstrValue;
	}
	
	public void setKey(K str) {
		mstrKey = str;
	}
	
	public void setValue(V str) {
		mstrValue = str;
	}
}
