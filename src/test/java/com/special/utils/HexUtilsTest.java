/*
 * Checks HexUtils in both directions on four bytes that cover a zero byte, a byte below 0x10 and
 * bytes with the high bit set.
 */
package com.special.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HexUtilsTest {

    @Test
    public void hexRoundTripKeepsLeadingZerosAndAcceptsBothCases() {
        byte[] bytes = {0x00, 0x0f, (byte) 0xa5, (byte) 0xff};

        // Each byte becomes two lowercase digits, so 0x00 and 0x0f keep their leading zero and
        // 0xa5 and 0xff are not printed as negative values.
        assertEquals("000fa5ff", HexUtils.toHexString(bytes));
        assertArrayEquals(bytes, HexUtils.hexToBytes("000fa5ff"));
        // Parsing accepts upper-case digits and yields the same bytes.
        assertArrayEquals(bytes, HexUtils.hexToBytes("000FA5FF"));
        // An empty array yields null, not an empty string.
        assertNull(HexUtils.toHexString(new byte[0]));
    }
}
