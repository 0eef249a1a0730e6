// Stand-in for the verification library's CMS callback interface (outside library, not served): marker, no callback is used.
package de.dalrefen.vii.doctype.cms;

public interface CMSController
{
}
