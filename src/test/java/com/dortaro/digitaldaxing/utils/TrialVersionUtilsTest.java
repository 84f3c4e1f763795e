package com.dortaro.digitaldaxing.utils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TrialVersionUtilsTest {
    /** The 30-day trial from the 2017-11-28 build is over, and stays over on a second call. */
    @Test
    public void trialHasExpired() {
        assertFalse(TrialVersionUtils.inTrial());
        assertFalse(TrialVersionUtils.inTrial());
    }
}
