/*
 * Compares two long time values by strict less or more and maps stored strings to the operator;
 * parse accepts the name from getValue or a digit code.
 */
package se.obmevo;

public enum TimeCompare {
    LESS_THAN("lessThan"),

    MORE_THAN("moreThan");

    /**
     * Equal times return false for both operators.
     */
    public boolean compare(long lTime, long lTimeToCompare) {
        switch (this) {
            case LESS_THAN:
                return lTime < lTimeToCompare;
            case MORE_THAN:
                return lTime > lTimeToCompare;
        }

        return false;
    }

    /**
     * Only "1" and "2" are digit codes here; unknown text returns null and null input throws
     * NullPointerException.
     */
    public static TimeCompare parse(String strValue) {
        switch (strValue) {
            case "1":
            case "lessThan":
                return LESS_THAN;
            case "2":
            case "moreThan":
                return MORE_THAN;
        }

        return null;
    }

    private String mstrValue;

    TimeCompare(String strValue) {
        this.mstrValue = strValue;
    }

    public String getValue() {
        return this.mstrValue;
    }

    public TimeCompare invert() {
        switch (this) {
            case LESS_THAN:
                return MORE_THAN;
            case MORE_THAN:
                return LESS_THAN;
        }

        return this;
    }
}
