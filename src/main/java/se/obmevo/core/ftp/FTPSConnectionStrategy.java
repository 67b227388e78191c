package se.obmevo.core.ftp;

/**
 * How an FTPS connection secures itself: explicit AUTH SSL or AUTH TLS on the plain port, or
 * implicit SSL from the first byte.
 */
public enum FTPSConnectionStrategy {
	/**
	 * These values are what parse reads; changing one makes stored settings fall back to AUTH_TLS.
	 */
	AUTH_SSL("authSSL"),
	AUTH_TLS("authTLS"),
	IMPLICIT_SSL("implicitSSL");

	private String mstrValue;

	FTPSConnectionStrategy(String strValue) {
		mstrValue = strValue;
	}

	/**
	 * @return Value of the strategy.
	 */
	public String getValue() {
		return mstrValue;
	}

	/**
	 * Converts the specified value to the corresponding strategy.
	 * 
	 * @param strValue Value to convert.
	 * @return Strategy. If not found {@link #AUTH_TLS} is returned.
	 */
	public static FTPSConnectionStrategy parse(String strValue) {
		// Exact, case-sensitive match on the value, not on the enum name; null or an unknown value
		// falls back to AUTH_TLS.
		for (FTPSConnectionStrategy strategy : values()) {
			if (strategy.getValue().equals(strValue)) {
				return strategy;
			}
		}
		return AUTH_TLS;
	}
}
