/*
 * Declares an empty final class with no members or behaviour.
 */
package com.unity3d.player;

public final class Placeholder {
}
