/*
 * Compares two doubles by a chosen operator and maps stored strings to operators; parse accepts
 * the word from getValue or a digit code, and invert gives the opposite operator.
 */
package se.obmevo;

public enum NumberCompare
{
    NONE("none"),

    EQUALS("equals"),

    NOT_EQUALS("notEquals"),

    LESS_THAN("lessThan"),

    MORE_THAN("moreThan");

    public boolean check(double l1, double l2)
    {
        switch (this)
        {
            // NONE matches any pair of values, NaN included.
            case NONE:
                return true;
            case EQUALS:
                return l1 == l2;
            case NOT_EQUALS:
                return l1 != l2;
            case LESS_THAN:
                return l1 < l2;
            case MORE_THAN:
                return l1 > l2;
        }

        return false;
    }

    public static NumberCompare parse(String strValue)
    {
        // A null argument makes this string switch throw NullPointerException, and unknown text
        // returns null; digit codes cover only equals, lessThan and moreThan.
        switch (strValue)
        {
            case "moreThan":
            case "2":
                return MORE_THAN;

            case "1":
            case "lessThan":
                return LESS_THAN;

            case "none":
                return NONE;

            case "0":
            case "equals":
                return EQUALS;

            case "notEquals":
                return NOT_EQUALS;
        }

        return null;
    }

    private String mstrValue;

    NumberCompare(String strValue)
    {
        this.mstrValue = strValue;
    }

    public String getValue()
    {
        return this.mstrValue;
    }

    /**
     * Less and more swap strictly, so equal values fail both: 3 LESS_THAN 3 and 3 MORE_THAN 3 are
     * both false.
     */
    public NumberCompare invert()
    {
        switch (this)
        {
            case NONE:
                return NONE;
            case EQUALS:
                return NOT_EQUALS;
            case NOT_EQUALS:
                return EQUALS;
            case LESS_THAN:
                return MORE_THAN;
            case MORE_THAN:
                return LESS_THAN;
        }
        return this;
    }
}
