/*
 * Names a time unit for restrictions and converts it to milliseconds; getUnit reads either the
 * name from getID or a digit code from 0 to 3.
 */
package se.obmevo;

public enum RestrictionTimeUnit
{
    SECOND("second"),

    MINUTE("minute"),

    HOUR("hour"),

    DAY("day");

    public static RestrictionTimeUnit getUnit(String strValue)
    {
        // Unmatched text returns null; a null argument throws NullPointerException.
        switch (strValue)
        {
            case "0":
            case "second":
                return SECOND;
            case "1":
            case "minute":
                return MINUTE;
            case "2":
            case "hour":
                return HOUR;
            case "3":
            case "day":
                return DAY;
        }
        return null;
    }

    private String mstrValue;

    RestrictionTimeUnit(String strValue)
    {
        this.mstrValue = strValue;
    }

    public String getID()
    {
        return mstrValue;
    }

    /**
     * Multiply a count by this to get milliseconds, e.g. 5 MINUTE gives 5 * 60000 = 300000.
     */
    public long milliSecondMultplier()
    {
        switch (this)
        {
            case SECOND:
                return 1000;
            case MINUTE:
                return 60000;
            case HOUR:
                return 3600000;
            case DAY:
                return 86400000;
        }

        return 1;
    }
}
