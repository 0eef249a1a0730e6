// Stand-in for the ci library's certificate quality levels (outside library, not served): plain enum.
package de.dalrefen.ci;

public enum QLevel
{
    UNKNOWN, NONE, QCP, QCP_ACCREDITED, QCPPLUS, QCPPLUS_ACCREDITED, QCPPLUS_DE, QCPPLUS_DE_ACCREDITED
}
