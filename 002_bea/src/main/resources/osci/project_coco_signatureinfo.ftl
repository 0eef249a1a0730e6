<#-- SignedInfo of the content container signature, written in its exclusive canonical form: these bytes are signed as they are -->
<ds:SignedInfo xmlns:ds="http://www.w3.org/2000/09/xmldsig#">
<ds:CanonicalizationMethod Algorithm="http://www.w3.org/2001/10/xml-exc-c14n#"></ds:CanonicalizationMethod>
<ds:SignatureMethod Algorithm="${sigalgo}"></ds:SignatureMethod>
<#list inhaltsdaten as inhalt>
<ds:Reference URI="#${inhalt.name}">
<ds:Transforms><ds:Transform Algorithm="http://www.w3.org/2000/09/xmldsig#base64"></ds:Transform></ds:Transforms>
<ds:DigestMethod Algorithm="http://www.w3.org/2001/04/xmlenc#sha256"></ds:DigestMethod>
<ds:DigestValue>${inhalt.digest}</ds:DigestValue>
</ds:Reference>
</#list>
<#list anhaenge as anhang>
<ds:Reference URI="cid:${anhang.name}">
<ds:DigestMethod Algorithm="http://www.w3.org/2001/04/xmlenc#sha256"></ds:DigestMethod>
<ds:DigestValue>${anhang.digest}</ds:DigestValue>
</ds:Reference>
<#if anhang.elementDigest??>
<ds:Reference URI="#${anhang.name}">
<ds:DigestMethod Algorithm="http://www.w3.org/2001/04/xmlenc#sha256"></ds:DigestMethod>
<ds:DigestValue>${anhang.elementDigest}</ds:DigestValue>
</ds:Reference>
</#if>
</#list>
</ds:SignedInfo><#t>
