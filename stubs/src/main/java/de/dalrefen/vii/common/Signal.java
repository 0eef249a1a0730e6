// Stand-in for the verification library's traffic light (outside library, not served): result signals, ordered from none to red.
package de.dalrefen.vii.common;

public enum Signal
{
    NONE("none"), GREEN("green"), YELLOW("yellow"), RED("red");

    public final String light;

    Signal(String light)
    {
        this.light = light;
    }
}
