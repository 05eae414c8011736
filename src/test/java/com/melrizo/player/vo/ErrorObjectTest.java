/*
 * Checks that each ErrorObject factory sets its Type and fills only its own fields. The image
 * factory, for example, leaves text null.
 */
package com.melrizo.player.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Each factory gives its type and carries only its own values.
 */
public class ErrorObjectTest {

    @Test
    public void factoriesSetTypeAndValues() {
        ErrorObject text = ErrorObject.createTextType("No network");
        assertEquals(ErrorObject.Type.TEXT, text.type);
        assertEquals("No network", text.text);

        // The two ints are stored as image and background, in that argument order.
        ErrorObject image = ErrorObject.createImageType(7, 8);
        assertEquals(ErrorObject.Type.IMAGE, image.type);
        assertEquals(7, image.image);
        assertEquals(8, image.background);
        assertNull(image.text);

        assertEquals(ErrorObject.Type.NETWORK, ErrorObject.createNetworkType().type);
        ErrorObject admin = ErrorObject.createAdminConnected(2);
        assertEquals(ErrorObject.Type.ADMIN_CONNECTED, admin.type);
        assertEquals(2, admin.adminCount);
    }
}
