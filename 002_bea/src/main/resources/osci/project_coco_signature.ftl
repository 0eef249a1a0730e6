<#-- Signature of the content container; the signer's certificate is the element with Id signaturID -->
<ds:Signature xmlns:ds="http://www.w3.org/2000/09/xmldsig#">${signaturInfo}<ds:SignatureValue>${signaturValue}</ds:SignatureValue><ds:KeyInfo><ds:RetrievalMethod URI="#${signaturID}"></ds:RetrievalMethod></ds:KeyInfo></ds:Signature><#t>
