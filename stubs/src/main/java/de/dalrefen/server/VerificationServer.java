// Stand-in for the remote verification server (outside server, not available): plain stand-in that only holds its connection data; it is never contacted, so no revocation or qualification answer exists.
package de.dalrefen.server;

import de.dalrefen.observable_server.SimpleServiceData;

public class VerificationServer
{
    private final SimpleServiceData serviceData;
    private String name;

    public VerificationServer(SimpleServiceData serviceData, Object observer)
    {
        this.serviceData = serviceData;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
