// Stand-in for the AIR runtime's FREObject (the host program is not rebuilt): an ActionScript value
// that holds a String, a boolean or a number.
package com.adobe.fre;

public class FREObject {

    private final Object value;

    private FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) {
        return new FREObject(value);
    }

    public static FREObject newObject(double value) {
        return new FREObject(value);
    }

    public String getAsString() {
        // Throws ClassCastException here, not AIR's FRETypeMismatchException.
        return (String) value;
    }

    public boolean getAsBool() {
        return (Boolean) value;
    }

    public double getAsDouble() {
        return (Double) value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
