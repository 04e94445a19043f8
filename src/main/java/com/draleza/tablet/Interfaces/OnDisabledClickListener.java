/*
 * Single no-argument callback that implementers supply to handle disabled clicks.
 */
package com.draleza.tablet.Interfaces;

public interface OnDisabledClickListener
{
    void onDisabledClick();
}
