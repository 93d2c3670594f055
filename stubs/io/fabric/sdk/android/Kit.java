package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit: a component that Fabric.with installs.
 */
public abstract class Kit {
    protected abstract void onInstall();
}
