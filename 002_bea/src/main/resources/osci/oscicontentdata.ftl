<#-- The OSCI message of a delivered message as a MIME multipart: the SOAP envelope (certificates, inspection report, content container), then each attachment as a Base64 part; a #"DUMPEDATTACHMENT"# line is replaced by the file it names -->
MIME-Version: 1.0
Content-Type: Multipart/Related; boundary=MIME_boundary; type=text/xml

--MIME_boundary
Content-Type: text/xml; charset=UTF-8
Content-Transfer-Encoding: 8bit
Content-ID: <osci@message>

<soap:Envelope xmlns:ds="http://www.w3.org/2000/09/xmldsig#" xmlns:osci="http://www.osci.de/2002/04/osci" xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/" xmlns:xenc="http://www.w3.org/2001/04/xmlenc#" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance">
<soap:Header>
<osci:processDelivery Id="processDelivery">
<osci:MessageId>${messageIdBase64}</osci:MessageId>
<osci:ReceptionOfDelivery>${creationTime}</osci:ReceptionOfDelivery>
<osci:Subject>${oscisubject?xml}</osci:Subject>
<osci:InspectionReport>
${inspectionReport}
</osci:InspectionReport>
</osci:processDelivery>
<osci:NonIntermediaryCertificates Id="nonIntermediaryCertificates">
<osci:CipherCertificateOriginator Id="originator_cipher">
<ds:X509Data><ds:X509Certificate>${originator_cert}</ds:X509Certificate></ds:X509Data>
</osci:CipherCertificateOriginator>
<osci:CipherCertificateAddressee Id="addressee_cipher">
<ds:X509Data><ds:X509Certificate>${addressee_cert}</ds:X509Certificate></ds:X509Data>
</osci:CipherCertificateAddressee>
${originator_signature}
<#list authors as author>
${author}
</#list>
</osci:NonIntermediaryCertificates>
</soap:Header>
<soap:Body Id="body">
<osci:ContentPackage>
${coco}
</osci:ContentPackage>
</soap:Body>
</soap:Envelope>
<#list mimeattachments as attachment>
--MIME_boundary
Content-Type: application/octet-stream
Content-Transfer-Encoding: base64
Content-ID: <${attachment.name}>

#"DUMPEDATTACHMENT"#${attachment.fileName}#"DUMPEDATTACHMENT"#
</#list>
--MIME_boundary--
