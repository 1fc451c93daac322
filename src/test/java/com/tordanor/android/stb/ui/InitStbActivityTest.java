/*
 * Checks that logging in through the splash screen as box one, whose account has terms to accept,
 * leads to the terms screen, judged by the class of the started intent.
 */
package com.tordanor.android.stb.ui;

import com.tordanor.android.stb.StbScreens;
import com.tordanor.android.stb16.ui.ToAStbActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import middleware.MiddlewareRule;

import static org.junit.Assert.assertEquals;

/**
 * The splash's way to the terms screen (StartTest covers the main and guest screens).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "dpad")
public class InitStbActivityTest {
    /**
     * Answers the login requests the splash screen makes during the test.
     */
    @ClassRule
    public static final MiddlewareRule SERVER = new MiddlewareRule();

    @Test
    public void boxWithTermsToAcceptLandsOnTheTermsScreen() {
        assertEquals(ToAStbActivity.class.getName(),
                StbScreens.logIn(StbScreens.SERIAL_BOX_ONE, StbScreens.MAC_BOX_ONE).getComponent().getClassName());
    }
}
