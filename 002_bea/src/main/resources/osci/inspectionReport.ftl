<#-- One inspection of a signature certificate in the inspection report -->
<osci:Inspection>
<osci:Timestamp><osci:Plain>${creationTime}</osci:Plain></osci:Timestamp>
<ds:X509IssuerSerial><ds:X509IssuerName>${issuerName?xml}</ds:X509IssuerName><ds:X509SerialNumber>${serialNumber}</ds:X509SerialNumber></ds:X509IssuerSerial>
<osci:MathResult>${mathResult}</osci:MathResult>
<osci:OfflineResult>${offlineResult}</osci:OfflineResult>
</osci:Inspection>
