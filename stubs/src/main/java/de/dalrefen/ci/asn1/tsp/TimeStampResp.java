// Stand-in for the ci library's time-stamp response reader (outside library, not served): parses with BouncyCastle's TimeStampResponse.
package de.dalrefen.ci.asn1.tsp;

import de.dalrefen.ci.asn1.ParseException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

public class TimeStampResp
{
    private final TimeStampResponse response;

    public TimeStampResp(File file) throws IOException, ParseException
    {
        try
        {
            response = new TimeStampResponse(Files.readAllBytes(file.toPath()));
        }
        catch (TSPException | RuntimeException e)
        {
            throw new ParseException("no time-stamp response: " + e.getMessage(), e);
        }
    }

    /** The token of the response, null when the response carries none. */
    public TimeStampToken getTimeStampToken()
    {
        return response.getTimeStampToken();
    }
}
