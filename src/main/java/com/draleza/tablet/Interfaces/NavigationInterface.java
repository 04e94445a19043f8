/*
 * One-method callback; the boolean tells the implementer whether to shrink width.
 */
package com.draleza.tablet.Interfaces;

public interface NavigationInterface
{
    void shrinkWidth(boolean shrink);
}
