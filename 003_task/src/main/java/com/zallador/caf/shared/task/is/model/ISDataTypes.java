/*
 * Translates integer type codes into display names and back, with no state: every member is
 * static. getTypeDisplayName switches on the code and returns the matching name constant, or null
 * when no case matches. getTypeFromDisplayName walks an if-else chain of exact string comparisons
 * and falls back to TYPE_UNKNOWN. For each of the nineteen codes that has a case, the returned
 * name leads back to the same code, so the two methods round-trip over that set. ISFieldInfo calls
 * getTypeDisplayName with an NSField's Java wrapper type code to fill in a field's type name.
 */
package com.zallador.caf.shared.task.is.model;

public class ISDataTypes
{
    /**
     * Most codes are written as SHIFT * band + offset. With SHIFT = 100, band 0 gives 1 to 9, band
     * 1 gives 101 to 104, band 2 gives 204 and band 3 gives 304.
     */
    public final static int SHIFT = 100;
    /**
     * 0 * 100 - 1 = -1, the value getTypeFromDisplayName returns for any name it does not
     * recognise.
     */
    public final static int TYPE_UNKNOWN = SHIFT * 0 - 1;
    public final static int TYPE_BOOLEAN = SHIFT * 0 + 1;
    public final static int TYPE_BYTE = SHIFT * 0 + 2;
    /**
     * TYPE_BYTE_ARRAY, TYPE_BIG_DEC and TYPE_BIG_INT are plain literals 10, 11 and 12, outside the
     * SHIFT scheme. Every code here must stay distinct, because getTypeDisplayName uses them as
     * switch case labels and the compiler rejects duplicate labels.
     */
    public final static int TYPE_BYTE_ARRAY = 10;
    public final static int TYPE_CHAR = SHIFT * 0 + 3;
    public final static int TYPE_DATE = SHIFT * 0 + 9;
    public final static int TYPE_DOUBLE = SHIFT * 0 + 4;
    public final static int TYPE_RECORD = SHIFT * 1 + 2;
    public final static int TYPE_FLOAT = SHIFT * 0 + 5;
    public final static int TYPE_INT = SHIFT * 0 + 6;
    public final static int TYPE_LONG = SHIFT * 0 + 7;
    public final static int TYPE_STRING = SHIFT * 1 + 1;
    public final static int TYPE_SHORT = SHIFT * 0 + 8;
    public final static int TYPE_BIG_DEC = 11;
    public final static int TYPE_BIG_INT = 12;
    public final static int TYPE_OBJECT = SHIFT * 1 + 3;
    /**
     * 100 * 1 + 3 + 1 = 104, one past TYPE_OBJECT's 103.
     */
    public final static int TYPE_REFERENCE = SHIFT * 1 + 3 + 1;
    public final static int TYPE_TNDOC = SHIFT * 2 + 4;
    public final static int TYPE_TNPROFILE = SHIFT * 3 + 4;
    
    public final static String TYPE_UNKNOWN_NAME = "unknown";
    public final static String TYPE_BOOLEAN_NAME = "boolean";
    public final static String TYPE_BYTE_NAME = "byte";
    public final static String TYPE_BYTE_ARRAY_NAME = "byte[]";
    public final static String TYPE_CHAR_NAME = "char";
    public final static String TYPE_DATE_NAME = "java.util.Date";
    public final static String TYPE_DOUBLE_NAME = "double";
    public final static String TYPE_RECORD_NAME = "document";
    public final static String TYPE_FLOAT_NAME = "float";
    public final static String TYPE_INT_NAME = "int";
    public final static String TYPE_LONG_NAME = "long";
    public final static String TYPE_STRING_NAME = "java.lang.String";
    /**
     * TYPE_STRING_ARRAY holds the same text as TYPE_STRING_NAME, so looking it up yields
     * TYPE_STRING (101). TYPE_STRING_TABLE_NAME has no code, so it maps to TYPE_UNKNOWN.
     */
    public final static String TYPE_STRING_ARRAY = "java.lang.String";
    public final static String TYPE_STRING_TABLE_NAME = "java.lang.String[]";
    public final static String TYPE_SHORT_NAME = "short";
    public final static String TYPE_BIG_DEC_NAME = "java.math.BigDecimal";
    public final static String TYPE_BIG_INT_NAME = "java.math.BigInteger";    
    public final static String TYPE_OBJECT_NAME = "java.lang.Object";
    public final static String TYPE_REFERENCE_NAME = "Record Reference";
    /**
     * Neither enum name has a code here, so getTypeFromDisplayName returns TYPE_UNKNOWN for
     * "enum".
     */
    public final static String TYPE_ENUM_CLOSED_NAME =  "enum";
    public final static String TYPE_ENUM_OPEN_NAME = "enum";
    public final static String TYPE_TNDOC_NAME =  "TN Document";
    public final static String TYPE_TNPROFILE_NAME = "TN Profile";
    
    /**
     * Return the type name
     * @param nType The type code
     * @return The type name
     */
    public static String getTypeDisplayName(int nType) 
    {
        // Stays null for any code without a case, such as 0 or 13, and that null is what the
        // caller receives.
        String ret = null;
        switch (nType) 
        {
            // TYPE_UNKNOWN (-1) has its own case, so it yields "unknown" rather than null.
            case ISDataTypes.TYPE_UNKNOWN:
                ret = ISDataTypes.TYPE_UNKNOWN_NAME;
                break;
            case ISDataTypes.TYPE_BOOLEAN:
                ret = ISDataTypes.TYPE_BOOLEAN_NAME;
                break;
            case ISDataTypes.TYPE_BYTE_ARRAY:
                ret = ISDataTypes.TYPE_BYTE_ARRAY_NAME;
                break;
            case ISDataTypes.TYPE_BYTE:
                ret = ISDataTypes.TYPE_BYTE_NAME;
                break;
            case ISDataTypes.TYPE_CHAR:
                ret = ISDataTypes.TYPE_CHAR_NAME;
                break;
            case ISDataTypes.TYPE_DATE:
                ret = ISDataTypes.TYPE_DATE_NAME;
                break;
            case ISDataTypes.TYPE_DOUBLE:
                ret = ISDataTypes.TYPE_DOUBLE_NAME;
                break;
            case ISDataTypes.TYPE_FLOAT:
                ret = ISDataTypes.TYPE_FLOAT_NAME;
                break;
            case ISDataTypes.TYPE_INT:
                ret = ISDataTypes.TYPE_INT_NAME;
                break;
            case ISDataTypes.TYPE_LONG:
                ret = ISDataTypes.TYPE_LONG_NAME;
                break;
            case ISDataTypes.TYPE_RECORD:
                ret = ISDataTypes.TYPE_RECORD_NAME;
                break;
            case ISDataTypes.TYPE_REFERENCE:
                ret = ISDataTypes.TYPE_REFERENCE_NAME;
                break;
            case ISDataTypes.TYPE_STRING:
                ret = ISDataTypes.TYPE_STRING_NAME;
                break;
            case ISDataTypes.TYPE_SHORT:
                ret = ISDataTypes.TYPE_SHORT_NAME;
                break;
            case ISDataTypes.TYPE_BIG_DEC:
                ret = ISDataTypes.TYPE_BIG_DEC_NAME;
                break;
            case ISDataTypes.TYPE_BIG_INT:
                ret = ISDataTypes.TYPE_BIG_INT_NAME;
                break;
            case ISDataTypes.TYPE_OBJECT:
                ret = ISDataTypes.TYPE_OBJECT_NAME;
                break;
            case ISDataTypes.TYPE_TNDOC:
                ret = ISDataTypes.TYPE_TNDOC_NAME;
                break;
            case ISDataTypes.TYPE_TNPROFILE:
                ret = ISDataTypes.TYPE_TNPROFILE_NAME;
                break;                
        }
        return ret;
    }

    /**
     * Return the type code from a type name
     * @param name The display name
     * @return The type code
     */
    public static int getTypeFromDisplayName(String name)
    {
        // name must not be null, since calling equals on it would throw NullPointerException.
        // Matching is exact and case-sensitive, so "Boolean" or " int" fall through to
        // TYPE_UNKNOWN.
        if (name.equals(ISDataTypes.TYPE_BOOLEAN_NAME))
        {
            return ISDataTypes.TYPE_BOOLEAN;
        }
        else if (name.equals(ISDataTypes.TYPE_BOOLEAN_NAME))
        {
            return ISDataTypes.TYPE_BOOLEAN;
        }
        else if (name.equals(ISDataTypes.TYPE_BYTE_NAME))
        {
            return ISDataTypes.TYPE_BYTE;
        }
        else if (name.equals(ISDataTypes.TYPE_CHAR_NAME))
        {
            return ISDataTypes.TYPE_CHAR;
        }
        else if (name.equals(ISDataTypes.TYPE_DATE_NAME))
        {
            return ISDataTypes.TYPE_DATE;
        }
        else if (name.equals(ISDataTypes.TYPE_DOUBLE_NAME))
        {
            return ISDataTypes.TYPE_DOUBLE;
        }
        else if (name.equals(ISDataTypes.TYPE_RECORD_NAME))
        {
            return ISDataTypes.TYPE_RECORD;
        }
        else if (name.equals(ISDataTypes.TYPE_FLOAT_NAME))
        {
            return ISDataTypes.TYPE_FLOAT;
        }
        else if (name.equals(ISDataTypes.TYPE_INT_NAME))
        {
            return ISDataTypes.TYPE_INT;
        }
        else if (name.equals(ISDataTypes.TYPE_LONG_NAME))
        {
            return ISDataTypes.TYPE_LONG;
        }
        else if (name.equals(ISDataTypes.TYPE_STRING_NAME))
        {
            return ISDataTypes.TYPE_STRING;
        }
        else if (name.equals(ISDataTypes.TYPE_SHORT_NAME))
        {
            return ISDataTypes.TYPE_SHORT;
        }
        else if (name.equals(ISDataTypes.TYPE_TNDOC_NAME))
        {
            return ISDataTypes.TYPE_TNDOC;
        }
        else if (name.equals(ISDataTypes.TYPE_BIG_DEC_NAME))
        {
            return ISDataTypes.TYPE_BIG_DEC;
        }
        else if (name.equals(ISDataTypes.TYPE_BIG_INT_NAME))
        {
            return ISDataTypes.TYPE_BIG_INT;
        }
        else if (name.equals(ISDataTypes.TYPE_TNPROFILE_NAME))
        {
            return ISDataTypes.TYPE_TNPROFILE;
        }
        else if (name.equals(ISDataTypes.TYPE_OBJECT_NAME))
        {
            return ISDataTypes.TYPE_OBJECT;
        }
        else if (name.equals(ISDataTypes.TYPE_REFERENCE_NAME))
        {
            return ISDataTypes.TYPE_REFERENCE;
        }
        else if (name.equals(ISDataTypes.TYPE_BYTE_ARRAY_NAME))
        {
            return ISDataTypes.TYPE_BYTE_ARRAY;
        }
        else
        {
            // Also reached for "unknown" itself, because no branch tests TYPE_UNKNOWN_NAME. The
            // result is still -1, matching TYPE_UNKNOWN's code. Every other named code maps back
            // through an earlier branch, for example "document" gives 102.
            return ISDataTypes.TYPE_UNKNOWN;
        }
    }
}
