// Stand-in for the fast SOAP tag extractor (outside library, not served): finds the next element of a name in XML or HTML text by scanning its tags.
package de.dalrefen.gov2.server.fastsoap;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class XmlTagExtractor {

    private static final Pattern ATTRIBUTE =
            Pattern.compile("([^\\s=/>]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");
    private static final Pattern REFERENCE = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|amp|lt|gt|quot|apos);");

    /** Result: pos is the index of the element's '<' (negative when none), content its raw inner text. */
    public static class TagDescription {
        public int pos = -1;
        public Map<String, String> attributes;
        public String content;
    }

    /** An element open at the scan position with its namespace declarations. */
    private static final class Scope {
        final String name;
        final Map<String, String> namespaces;

        Scope(String name, Map<String, String> namespaces) {
            this.name = name;
            this.namespaces = namespaces;
        }
    }

    private XmlTagExtractor() {
    }

    /** The first element with this local name starting at or after from, in any namespace. */
    public static TagDescription extract(String xml, String localName, int from) {
        return extract(xml, localName, from, null);
    }

    /** As above; with namespaceURIs, the element's namespace must be one of them. */
    public static TagDescription extract(String xml, String localName, int from, List<String> namespaceURIs) {
        TagDescription result = new TagDescription();
        Deque<Scope> open = new ArrayDeque<>();
        int i = 0;
        while ((i = xml.indexOf('<', i)) >= 0) {
            int skipped = skipMarkup(xml, i);
            if (skipped != i) {
                i = skipped;
                continue;
            }
            int end = tagEnd(xml, i);
            if (end < 0) {
                break;
            }
            if (xml.charAt(i + 1) == '/') {
                String name = xml.substring(i + 2, end).trim();
                while (!open.isEmpty() && !open.pop().name.equals(name)) {
                    // HTML elements without end tag are closed here
                }
                i = end + 1;
                continue;
            }
            boolean empty = xml.charAt(end - 1) == '/';
            String tag = xml.substring(i + 1, empty ? end - 1 : end);
            String name = tag.split("[\\s/>]", 2)[0];
            Map<String, String> attributes = attributes(tag.substring(name.length()));
            Map<String, String> namespaces = new HashMap<>();
            for (Map.Entry<String, String> a : attributes.entrySet()) {
                if (a.getKey().equals("xmlns") || a.getKey().startsWith("xmlns:")) {
                    namespaces.put(a.getKey().equals("xmlns") ? "" : a.getKey().substring(6), a.getValue());
                }
            }
            Scope scope = new Scope(name, namespaces);
            open.push(scope);
            int colon = name.indexOf(':');
            if (i >= from && name.substring(colon + 1).equals(localName)
                    && (namespaceURIs == null || namespaceURIs.contains(namespace(open, colon < 0 ? "" : name.substring(0, colon))))) {
                result.pos = i;
                result.attributes = attributes;
                result.content = empty ? "" : content(xml, name, end + 1);
                return result;
            }
            if (empty) {
                open.pop();
            }
            i = end + 1;
        }
        return result;
    }

    /** Index after a comment, CDATA section, processing instruction or declaration at i; i itself otherwise. */
    private static int skipMarkup(String xml, int i) {
        String close = xml.startsWith("<!--", i) ? "-->"
                : xml.startsWith("<![CDATA[", i) ? "]]>"
                : xml.startsWith("<?", i) ? "?>"
                : xml.startsWith("<!", i) ? ">" : null;
        if (close == null) {
            return i;
        }
        int end = xml.indexOf(close, i + 2);
        return end < 0 ? xml.length() : end + close.length();
    }

    /** Index of the '>' closing the tag that starts at i, skipping quoted attribute values. */
    private static int tagEnd(String xml, int i) {
        char quote = 0;
        for (int j = i + 1; j < xml.length(); j++) {
            char c = xml.charAt(j);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '>') {
                return j;
            }
        }
        return -1;
    }

    private static String namespace(Deque<Scope> open, String prefix) {
        for (Scope scope : open) {
            String uri = scope.namespaces.get(prefix);
            if (uri != null) {
                return uri;
            }
        }
        return prefix.equals("xml") ? "http://www.w3.org/XML/1998/namespace" : "";
    }

    /** Raw text up to the matching end tag; empty when the element has none (HTML). */
    private static String content(String xml, String name, int start) {
        int depth = 1;
        int j = start;
        while ((j = xml.indexOf('<', j)) >= 0) {
            int skipped = skipMarkup(xml, j);
            if (skipped != j) {
                j = skipped;
                continue;
            }
            int end = tagEnd(xml, j);
            if (end < 0) {
                break;
            }
            if (xml.charAt(j + 1) == '/') {
                if (xml.substring(j + 2, end).trim().equals(name) && --depth == 0) {
                    return xml.substring(start, j);
                }
            } else if (xml.charAt(end - 1) != '/' && xml.substring(j + 1, end).split("[\\s/>]", 2)[0].equals(name)) {
                depth++;
            }
            j = end + 1;
        }
        return "";
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> attributes = new LinkedHashMap<>();
        Matcher m = ATTRIBUTE.matcher(text);
        while (m.find()) {
            String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
            attributes.put(m.group(1), unescape(value));
        }
        return attributes;
    }

    private static String unescape(String value) {
        Matcher m = REFERENCE.matcher(value);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String ref = m.group(1);
            String replacement;
            switch (ref) {
                case "amp": replacement = "&"; break;
                case "lt": replacement = "<"; break;
                case "gt": replacement = ">"; break;
                case "quot": replacement = "\""; break;
                case "apos": replacement = "'"; break;
                default:
                    replacement = new String(Character.toChars(ref.startsWith("#x")
                            ? Integer.parseInt(ref.substring(2), 16) : Integer.parseInt(ref.substring(1))));
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
