<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the business card style sheet of the OSCI/VHN2 library (not served): one table row per filled business card field of the VHN XML. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/">
    <table class="businesscard">
      <xsl:for-each select="/vhn/businessCard/*[normalize-space()]">
        <tr><td><xsl:value-of select="local-name()"/></td><td><xsl:value-of select="."/></td></tr>
      </xsl:for-each>
    </table>
  </xsl:template>
</xsl:stylesheet>
