/*
 * Holds a single shared table of 21 integer attribute ids in ascending order. The reference is
 * final but the elements are not, so any write into it changes them for every reader.
 */
package com.seldatix.driver;

public final class AttrIds
{
    public static final int[] styleableAttrs = {
            2130903163,
            2130903164,
            2130903165,
            2130903166,
            2130903167,
            2130903168,
            2130903169,
            2130903170,
            2130903171,
            2130903172,
            2130903173,
            2130903483,
            2130903516,
            2130903517,
            2130903518,
            2130903519,
            2130903520,
            2130903521,
            2130903522,
            2130903523,
            2130903524,
    };
}
