package fun.logic.common.util.lang;

public class StringUtils {

    /**
     * Formats a String through String.format with args interpreted as format
     * arguments.
     */
    public static String format(String format, String... args) {
        // The cast passes the array itself as the varargs; without it the whole String[] would
        // become a single format argument.
        return String.format(format, (Object[])args);
    }

    /**
     * Converts a number to a k, m or b representaion.<br>
     * <br>
     * For example, 5000 would be 5k, 3400 would be 3k+ and 4,123,568 is 4m+
     */
    public static String formatKMB(double n) {

    	// Values below 1000 are truncated, not rounded, so 999.9 gives "999"; (n * 10) / 10 leaves
    	// n unchanged before the cast.
    	if (n < 1000)
        	return (int)((n * 10) / 10) + "";

        return formatKMB(n, 0);
    }

    /**
     * Each level divides by 1000 and moves one label along, so 4,123,568 becomes 4123.568 and then
     * 4.123568, which prints "4m+". At 1000 billion or more the index passes "b" and the label
     * lookup throws.
     */
    private static String formatKMB(double n, int iteration) {

    	String[] label = new String[] {"k", "m", "b"};
    	String[] labelplus = new String[] {"k+", "m+", "b+"};
    	
        double d = (n / 1000.0);
        // This looks only at the first decimal digit of d. 3400 gives d = 3.4, so the result is
        // "3k+", while 5000 gives 5.0, so the result is "5k".
        boolean hasDecimal = (((d * 10) % 10) > 0) ? true : false;

        return ((d < 1000) ? 
               (!hasDecimal ? (int)((d * 10) / 10) + label[iteration] :
               (int)((d * 10) / 10) + labelplus[iteration]) :
               formatKMB(d, iteration + 1));

    }
    
    /**
     * Capitalize a String.<br>
     * <br>
     * Only the first letter of the String is turned into uppercase. Strings
     * beginning with a non-letter are returned unchanged.
     */
	public static String capitalize(String str) {
		
        // Null and empty input are returned as they are.
        if (str != null) {
            final int strLen = str.length();
            if (strLen != 0) {
                final char firstChar = str.charAt(0);
                // Title case is used instead of upper case, which differs for some digraph
                // characters. Digits and symbols map to themselves, so those strings come back
                // with the same content.
                if (!Character.isTitleCase(firstChar)) {
                    // just in case the first char was an integer or some other non-char
                    str = String.valueOf(Character.toTitleCase(firstChar)) + str.substring(1);
                }
            }
        }
        
        return str;
    }

    /**
     * <p>
     * Returns either the passed in String, or if the String is {@code null}, an
     * empty String ("").
     * </p>
     * 
     * <pre>
     * StringUtils.defaultString(null)  = ""
     * StringUtils.defaultString("")    = ""
     * StringUtils.defaultString("bat") = "bat"
     * </pre>
     * 
     * @see String#valueOf(Object)
     * @param str
     *            the String to check, may be null
     * @return the passed in String, or the empty String if it was {@code null}
     */
    public static String defaultString(String str) {
        return defaultString(str, "");
    }

    /**
     * <p>
     * Returns either the passed in String, or if the String is {@code null}, the
     * given default String.
     * </p>
     * 
     * <pre>
     * StringUtils.defaultString(null, "NULL")  = "NULL"
     * StringUtils.defaultString("", "NULL")    = ""
     * StringUtils.defaultString("bat", "NULL") = "bat"
     * </pre>
     * 
     * @see String#valueOf(Object)
     * @param str
     *            the String to check, may be null
     * @param defaultStr
     *            the default String to return if the input is {@code null},
     *            may be null
     * @return the passed in String, or the default if it was {@code null}
     */
    public static String defaultString(final String str, final String defaultStr) {
        return str != null ? str : defaultStr;
    }

}
