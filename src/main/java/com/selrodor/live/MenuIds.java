package com.selrodor.live;

/**
 * Useful for referencing menu values
 *
 */
public final class MenuIds {

    public static final int main_drawer_view = 2131886080;
}
