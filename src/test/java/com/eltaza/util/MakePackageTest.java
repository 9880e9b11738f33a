/*
 * Checks MakePackage's frame bytes directly, and the login frame built from UserSession's token.
 * Singletons are reset after each test, so the session set here does not leak into other tests.
 */
package com.eltaza.util;

import com.eltaza.AppTestSupport;
import com.eltaza.bean.UserBean;
import com.eltaza.data.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The TCP frame rules: 0x28, length (whole frame, big-endian), 0x00, cmd, UTF-8 body, 0x29.
 */
@RunWith(RobolectricTestRunner.class)
public class MakePackageTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetSingletons();
    }

    @Test
    public void framesCountWholeLengthAndCarryUtf8Body() {
        MakePackage pack = new MakePackage();
        // An empty body gives 6 bytes: 0x28, length 0x0006, 0x00, cmd, 0x29. One three-byte UTF-8
        // character makes the frame 9 bytes.
        assertArrayEquals(new byte[]{0x28, 0, 6, 0, 1, 0x29}, pack.makeCommon(1));
        assertArrayEquals(new byte[]{0x28, 0, 9, 0, 2, (byte) 0xE8, (byte) 0xBD, (byte) 0xA6, 0x29},
                pack.makeCommon(2, "车"));
        char[] body = new char[300];
        Arrays.fill(body, 'x');
        // 300 body bytes plus 6 give 306 = 0x0132, so the high length byte is 1 and the low one
        // 50. This shows the length is big-endian and uses both bytes.
        byte[] big = pack.makeCommon(3, new String(body));
        assertEquals(306, big.length);
        assertEquals(1, big[1]);
        assertEquals(50, big[2]);
        assertEquals(0x29, big[305]);
    }

    @Test
    public void loginCarriesTheSessionTokenOrIsEmptyWithoutUser() {
        // With no user in the session, makeLogin returns an empty array rather than a frame.
        assertEquals(0, new MakePackage().makeLogin().length);
        UserBean user = new UserBean();
        user.accessToken = "abc";
        UserSession.getInstance().setUserBean(user);
        byte[] login = new MakePackage().makeLogin();
        // The header is 5 bytes with the cmd at index 4, and the trailer is 1 byte, so the JSON
        // body spans length-6 bytes from offset 5.
        assertEquals(0, login[4]);
        assertEquals("{\"accessToken\":\"abc\"}",
                new String(login, 5, login.length - 6, StandardCharsets.UTF_8));
    }
}
