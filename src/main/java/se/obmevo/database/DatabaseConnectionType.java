/*
 * Lists the supported database connection kinds, each carrying a string key, a default port, a
 * JDBC driver class name and two flags. parse turns a stored key back into a constant, trying the
 * string keys first, then older numeric codes, and finally falling back to NONE.
 */
package se.obmevo.database;

public enum DatabaseConnectionType {
	FILEMAKER("filemaker", 2399, "com.filemaker.jdbc.Driver", false, false),
	
	MYSQL("mysql", 3306, "com.mysql.cj.jdbc.Driver", false, false),
	
	NONE("", -1, "", false, false), 

	MSSQL("microsoftsql", 1433, "com.microsoft.sqlserver.jdbc.SQLServerDriver", false, false),
	/**
	 * This is the one constant with both flags set to true, so it is the only one that reports IWA
	 * support and accepts a database instance name.
	 */
	SQLSERVER("sqlserver", 1433, "net.sourceforge.jtds.jdbc.Driver", true, true),
	ORACLE("oracle", 1521, "oracle.jdbc.pool.OracleDataSource", false, false),
	POSTGRESQL("postgresql", 5432, "org.postgresql.Driver", false, false)
	;
	
	/**
	 * Matches exact string keys first, so "mysql" returns MYSQL and "4" returns SQLSERVER. A null
	 * argument never equals a key or a numeric code, so it falls through to NONE.
	 */
	public static DatabaseConnectionType parse(String strValue) {
		for (DatabaseConnectionType type : values()) {
			if (type.getValue().equals(strValue)) {
				return type;
			}
		}

		// Backward compatibility with the older numeric values.
		if ("0".equals(strValue)) {
			return ORACLE;
		} else if ("1".equals(strValue)) {
			return MYSQL;
		} else if ("2".equals(strValue)) {
			return FILEMAKER;
		} else if ("3".equals(strValue)) {
			return MSSQL;
		} else if ("4".equals(strValue)) {
			return SQLSERVER;
		}

		// Unknown or null input yields NONE rather than an exception.
		return NONE;
	}
	
	DatabaseConnectionType(String strValue, int iDefaultPort, String strDriverClass, boolean fIWA, boolean fDatabaseInstance) {
		mstrValue = strValue;
		miDefaultPort = iDefaultPort;
		mstrDriverClass = strDriverClass;
		mfIWA = fIWA;
		mfDatabaseInstance = fDatabaseInstance;
	}
	
	public int getDefaultPort() {
		return miDefaultPort;
	}
	
	public String getDriverClass() {
		return mstrDriverClass;
	}
	
	public String getValue() {
		return mstrValue;
	}

	public boolean isDatabaseInstance() {
		return mfDatabaseInstance;
	}

	public boolean isIWA() {
		return mfIWA;
	}

	public String toString() {
		return getValue();
	}
	
	private String mstrValue;
	private String mstrDriverClass;
	private int miDefaultPort;
	private boolean mfIWA; // Integrated Windows Authentication
	private boolean mfDatabaseInstance; // Whether a database instance can be given
}
