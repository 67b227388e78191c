package se.obmevo.core.ftp;

/**
 * Transfer type (used when getting/putting files).
 */
public enum FTPTransferType {
	ASCII("ascii"),
	AUTO("auto"),
	BINARY("binary");
	
	private String mstrValue;
	
	FTPTransferType(String strValue) {
		mstrValue = strValue;
	}
	
	
    /**
	 * @return Value of the transfer type.
	 */
    public String getValue() {
    	return mstrValue;
    }
    
    
    
    /**
     * Converts the specified value to the corresponding transfer type.
     * 
     * @param strValue Value to convert.
     * @return Type. If not found {@link #AUTO} is returned.
     */
    public static FTPTransferType parse(String strValue) {
    	// The match is exact and case-sensitive: "BINARY" does not match "binary". Null or unknown
    	// values fall through.
    	for (FTPTransferType type : values()) {
    		if (type.getValue().equals(strValue)) {
    			return type;
    		}
    	}
    	// AUTO is also the default of AFTPConnection's transfer type field.
    	return AUTO;
    }
}
