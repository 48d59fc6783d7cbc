/*
 * Reindents a JSON string by putting newlines and tab indentation around braces, brackets and
 * commas, and copies every other character unchanged. formatJson walks the input once and keeps a
 * running depth; addIndentBlank writes one tab per level of that depth. For example, {"a":1}
 * becomes "{", newline, tab, "a":1, newline, "}".
 */
package cn.solbetix.base.utils;

public class JsonUtil {
    /**
     * 格式化json字符串
     */
    public static String formatJson(String jsonStr) {
        // Null or empty input gives an empty string, never null.
        if (null == jsonStr || "".equals(jsonStr)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        char last = '\0';
        char current = '\0';
        int indent = 0;
        for (int i = 0; i < jsonStr.length(); i++) {
            // The previous character is needed only by the comma case below.
            last = current;
            current = jsonStr.charAt(i);
            switch (current) {
                case '{':
                case '[':
                    sb.append(current);
                    sb.append('\n');
                    indent++;
                    addIndentBlank(sb, indent);
                    break;
                case '}':
                case ']':
                    // A closing bracket goes on its own line, one level out from its contents.
                    sb.append('\n');
                    indent--;
                    addIndentBlank(sb, indent);
                    sb.append(current);
                    break;
                case ',':
                    sb.append(current);
                    // A comma that follows a backslash stays on the same line.
                    if (last != '\\') {
                        sb.append('\n');
                        addIndentBlank(sb, indent);
                    }
                    break;
                default:
                    sb.append(current);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * 添加缩进(tab)
     */
    private static void addIndentBlank(StringBuilder sb, int indent) {
        // An indent of zero or less appends nothing.
        for (int i = 0; i < indent; i++) {
            sb.append('\t');
        }
    }
}
