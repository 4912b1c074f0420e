package com.video.master.abtest;

/**
 * The A/B user groups that ABTest assigns: users a and b take part in the test (a three times as
 * often as b), z is everyone else.
 */
public class TestUser {
    @TestUserModel(isTestUser = true, odds = 3)
    public static final String A = "a";

    @TestUserModel(isTestUser = true, odds = 1)
    public static final String B = "b";

    @TestUserModel(isDefaultUser = true)
    public static final String Z = "z";
}
