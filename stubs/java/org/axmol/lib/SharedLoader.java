/*
 * Stand-in for the Axmol engine's library loader. It loads the native game stand-in (libgame.so,
 * built from stubs/native), which java.library.path has to name the folder of.
 */
package org.axmol.lib;

public class SharedLoader
{
    public static void load()
    {
        System.loadLibrary("game");
    }
}
