package de.prineza.yas.util;

/**
 * Null-safe static comparison methods
 */
public final class ComparisonUtil {
    
    /**
     * private constructor to prevent instantiation
     */
    private ComparisonUtil() {
    }

    /**
     * Null-safe equals check (Boolean)
     * 
     * @param b1 left side
     * @param b2 right side
     * 
     * @return true if both sides are null or if b1.equals(b2)
     */
    public static boolean areEqual(Boolean b1, Boolean b2) {
        // Both null counts as equal; exactly one null counts as unequal. For example
        // areEqual(null, Boolean.TRUE) is false.
        return (b1 == null && b2 == null) || (b1 != null && b2 != null && b1.equals(b2));
    }
    
    /**
     * Null-safe equals check (Byte)
     * 
     * @param b1 left side
     * @param b2 right side
     * 
     * @return true if both sides are null or if b1.equals(b2)
     */
    public static boolean areEqual(Byte b1, Byte b2) {
        return (b1 == null && b2 == null) || (b1 != null && b2 != null && b1.equals(b2));
    }
    
    /**
     * Null-safe equals check (Character)
     * 
     * @param c1 left side
     * @param c2 right side
     * 
     * @return true if both sides are null or if c1.equals(c2)
     */
    public static boolean areEqual(Character c1, Character c2) {
        return (c1 == null && c2 == null) || (c1 != null && c2 != null && c1.equals(c2));
    }
    
    /**
     * Null-safe equals check (Double)
     * 
     * @param d1 left side
     * @param d2 right side
     * 
     * @return true if both sides are null or if d1.equals(d2)
     */
    public static boolean areEqual(Double d1, Double d2) {
        // Uses Double.equals, so NaN equals NaN and 0.0 differs from -0.0, unlike ==.
        return (d1 == null && d2 == null) || (d1 != null && d2 != null && d1.equals(d2));
    }
    
    /**
     * Null-safe equals check (Float)
     * 
     * @param f1 left side
     * @param f2 right side
     * 
     * @return true if both sides are null or if f1.equals(f2)
     */
    public static boolean areEqual(Float f1, Float f2) {
        // Float.equals has the same NaN and signed zero behaviour as Double.equals.
        return (f1 == null && f2 == null) || (f1 != null && f2 != null && f1.equals(f2));
    }
    
    /**
     * Null-safe equals check (Integer)
     * 
     * @param i1 left side
     * @param i2 right side
     * 
     * @return true if both sides are null or if i1.equals(i2)
     */
    public static boolean areEqual(Integer i1, Integer i2) {
        return (i1 == null && i2 == null) || (i1 != null && i2 != null && i1.equals(i2));
    }

    /**
     * Null-safe equals check (Long)
     * 
     * @param l1 left side
     * @param l2 right side
     * 
     * @return true if both sides are null or if l1.equals(l2)
     */
    public static boolean areEqual(Long l1, Long l2) {
        return (l1 == null && l2 == null) || (l1 != null && l2 != null && l1.equals(l2));
    }

    /**
     * Null-safe equals check (Short)
     * 
     * @param s1 left side
     * @param s2 right side
     * 
     * @return true if both sides are null or if s1.equals(s2)
     */
    public static boolean areEqual(Short s1, Short s2) {
        return (s1 == null && s2 == null) || (s1 != null && s2 != null && s1.equals(s2));
    }
    
    /**
     * Null-safe equals check (String)
     * 
     * @param s1 left side
     * @param s2 right side
     * 
     * @return true if both sides are null or if s1.equals(s2)
     */
    public static boolean areEqual(String s1, String s2) {
        // Comparison is case-sensitive.
        return (s1 == null && s2 == null) || (s1 != null && s2 != null && s1.equals(s2));
    }

}
