/*
 * Appends a then b to sb and returns that same builder.
 */
package common.text;

public class StringConcat {
    public static StringBuilder append(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b);
    }
}
