/*
 * Stand-in for the maker's SecurityVerify, which checks that an installed package is genuine and
 * can't be had here. Like a licence check it stays in force: this stand-in verifies no package.
 */
package com.raldator.security;

public class SecurityVerify {

    public static boolean securityPackageName(String packageName, String channelName) {
        return false;
    }
}
