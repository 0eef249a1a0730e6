// Stand-in for the ci library's text helper (outside library, not served): replaces a placeholder in a text.
package de.dalrefen.ci;

public class Hex
{
    private Hex()
    {
    }

    public static String replace(String text, String placeholder, String value)
    {
        return text.replace(placeholder, value);
    }
}
