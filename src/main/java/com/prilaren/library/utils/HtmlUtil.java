/*
 * Reduces HTML to plain text with three precompiled regular expressions.
 */
package com.prilaren.library.utils;

import java.util.regex.Pattern;

public class HtmlUtil {
    private static final Pattern SCRIPT = Pattern.compile("<script[^>]*?>[\\s\\S]*?</script>", Pattern.CASE_INSENSITIVE);
    private static final Pattern STYLE = Pattern.compile("<style[^>]*?>[\\s\\S]*?</style>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TAG = Pattern.compile("<[^>]+>");

    /**
     * The text without its tags, scripts and styles.
     */
    public static String delHTMLTag(String html) {
        if (html == null) {
            return null;
        }
        // Scripts and styles go first, with their bodies, because the tag pass alone would drop
        // only their tags and leave their code as text. [\s\S]*? matches across lines and stops at
        // the first closing tag.
        String text = SCRIPT.matcher(html).replaceAll("");
        text = STYLE.matcher(text).replaceAll("");
        // Any remaining <...> span is dropped; entities such as &amp; stay as written.
        return TAG.matcher(text).replaceAll("").trim();
    }
}
