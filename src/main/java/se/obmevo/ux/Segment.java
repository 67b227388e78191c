/*
 * Four positions, only, first, middle and last, each returning its lowercase name from getValue.
 */
package se.obmevo.ux;

public enum Segment {
   ONLY("only"), FIRST("first"), MIDDLE("middle"), LAST("last");

   private String mstrValue;
   Segment(String  strValue) {
      mstrValue = strValue;
   }

   public String getValue() {
      return mstrValue;
   }
}
