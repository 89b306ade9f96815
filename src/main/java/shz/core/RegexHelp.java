/*
 * Holds precompiled regular expressions for common text formats and static helpers that search,
 * test, walk and rewrite strings with them. The find methods return a matched group; their chained
 * forms search each expression inside the previous match, narrowing it step by step. The isMatch,
 * isAnyMatch and isAllMatch methods test whole-string matches, and each non* method negates its
 * partner, so a null input gives true there. replace and strip walk matches left to right,
 * emitting the unmatched gaps and any per-match output. transform runs that replacement over
 * ${...} placeholders again and again until the text stops changing.
 */
package shz.core;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shz.core.function.CharSequenceVisitor;

public final class RegexHelp {
    /**
     * Throws so the class cannot be instantiated, even through reflection.
     */
    private RegexHelp() {
        throw new IllegalStateException();
    }

    /*************************************************** 固定类型 ***************************************************/
    public static final String CHAR = ".";
    /**
     * Without DOTALL the dot matches any one character except a line terminator.
     */
    public static final Pattern P_CHAR = Pattern.compile(CHAR);

    /**
     * The inline (?i) flag lets TRUE, False and other mixed cases match too.
     */
    public static final String BOOLEAN = "(?i)(?:true|false)";
    public static final Pattern P_BOOLEAN = Pattern.compile(BOOLEAN);

    /**
     * Accepts 0 through 255 without leading zeros: 255 takes the first branch, 199 the third, 7
     * the last, while 07 fails under matches().
     */
    public static final String UNSIGNED_BYTE = "(?:25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
    public static final Pattern P_UNSIGNED_BYTE = Pattern.compile(UNSIGNED_BYTE);

    /**
     * -128 gets its own branch because the signed branches only reach 127; a leading plus is
     * allowed, so +5 passes.
     */
    public static final String BYTE = "(?:-128|[-+]?(?:12[0-7]|1[01]\\d|[1-9]?\\d))";
    public static final Pattern P_BYTE = Pattern.compile(BYTE);

    /**
     * The fraction needs digits on both sides of the point, so "3." and ".5" fail as whole
     * matches.
     */
    public static final String UNSIGNED_DIGITAL = "\\d+(?:\\.\\d+)?";
    public static final Pattern P_UNSIGNED_DIGITAL = Pattern.compile(UNSIGNED_DIGITAL);

    public static final String DIGITAL = "[-+]?\\d+(?:\\.\\d+)?";
    public static final Pattern P_DIGITAL = Pattern.compile(DIGITAL);

    /**
     * An optional plus with a one-to-three digit code, then 3 or 4 digits, an optional hyphen and
     * 4 to 8 digits; 010-12345678 matches.
     */
    public static final String PHONE = "(?:\\+\\d{1,3}[- ]?)?\\d{3,4}-?\\d{4,8}";
    public static final Pattern P_PHONE = Pattern.compile(PHONE);

    /**
     * Eleven digits starting with 1 and a second digit from 3 to 9, optionally preceded by 86 or
     * +86.
     */
    public static final String CH_PHONE = "(?:\\+?86)?1[3-9]\\d{9}";
    public static final Pattern P_CH_PHONE = Pattern.compile(CH_PHONE);

    public static final String EMAIL = "[\\w.%+-]+@[A-Za-z0-9-]+(?:\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}";
    public static final Pattern P_EMAIL = Pattern.compile(EMAIL);

    public static final String IP = "(?:" + UNSIGNED_BYTE + "\\.){3}" + UNSIGNED_BYTE;
    public static final Pattern P_IP = Pattern.compile(IP);

    /**
     * Each label is 1 to 63 characters: one alphanumeric, optionally up to 61 more and a closing
     * alphanumeric, so no label starts or ends with a hyphen.
     */
    @SuppressWarnings("all")
    public static final String DOMAIN = "(?:[A-Za-z0-9](?:[A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)+[A-Za-z]{2,}";
    public static final Pattern P_DOMAIN = Pattern.compile(DOMAIN);

    /**
     * A scheme, then "://", a host part running up to the first whitespace, slash, ? or #, then an
     * optional rest without whitespace.
     */
    public static final String URL = "[A-Za-z][A-Za-z0-9+.-]*://[^\\s/?#]+(?:[/?#]\\S*)?";
    public static final Pattern P_URL = Pattern.compile(URL);

    public static final String HTML_TAG = "<[^>]+>";
    /**
     * [^>] also matches line breaks, so a tag spread over several lines is one match, ending at
     * the first >.
     */
    public static final Pattern P_HTML_TAG = Pattern.compile(HTML_TAG, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    public static final String CH_POSTAL_CODE = "\\d{6}";
    public static final Pattern P_CH_POSTAL_CODE = Pattern.compile(CH_POSTAL_CODE);

    /**
     * Five to eleven digits, not starting with zero.
     */
    public static final String QQ = "[1-9]\\d{4,10}";
    public static final Pattern P_QQ = Pattern.compile(QQ);

    /**
     * Two or more characters from the CJK range U+4E00 to U+9FA5.
     */
    public static final String NAME_CH = "[\\u4e00-\\u9fa5]{2,}";
    public static final Pattern P_NAME_CH = Pattern.compile(NAME_CH);

    /**
     * At least two runs of those characters joined by the middle dot U+00B7.
     */
    public static final String NAME_CH_MINORITY = "[\\u4e00-\\u9fa5]+(?:\\u00b7[\\u4e00-\\u9fa5]+)+";
    public static final Pattern P_NAME_CH_MINORITY = Pattern.compile(NAME_CH_MINORITY);

    /**
     * Letter runs separated by a single space, dot, apostrophe or hyphen; a separator cannot lead,
     * trail or repeat.
     */
    public static final String NAME_EN = "[A-Za-z]+(?:[ .'-][A-Za-z]+)*";
    public static final Pattern P_NAME_EN = Pattern.compile(NAME_EN);

    /**
     * Starts with a letter and has 5 to 16 characters in all.
     */
    public static final String LOGIN_NAME = "[A-Za-z][A-Za-z0-9_]{4,15}";
    public static final Pattern P_LOGIN_NAME = Pattern.compile(LOGIN_NAME);

    /**
     * A letter followed by 5 to 17 word characters, so 6 to 18 in all.
     */
    public static final String PWD = "[A-Za-z]\\w{5,17}";
    public static final Pattern P_PWD = Pattern.compile(PWD);

    public static final String NO = "[A-Za-z0-9]+";
    public static final Pattern P_NO = Pattern.compile(NO);

    public static final String MIDDLE_CH = "[\\u4e00-\\u9fa5]+";
    public static final Pattern P_MIDDLE_CH = Pattern.compile(MIDDLE_CH);

    /**
     * Only characters with codes 0 through 255.
     */
    public static final String CHAR_255 = "[\\x00-\\xff]+";
    public static final Pattern P_CHAR_255 = Pattern.compile(CHAR_255);

    /*************************************************** find ***************************************************/
    /**
     * 主要用于简单类型(字符串[数字]/字符/布尔)的匹配，可为null
     */
    public static String find(String that, int flags, String regex, int group) {
        // Null text or regex returns the text itself, not null; a null result means a regex was
        // given but found nothing.
        if (that == null || regex == null) {
            return that;
        }
        // Compiles on every call; the Pattern overloads avoid that cost. A group index beyond the
        // pattern's groups makes group() throw IndexOutOfBoundsException.
        Matcher matcher = Pattern.compile(regex, flags).matcher(that);
        return matcher.find() ? matcher.group(group) : null;
    }

    /**
     * 主要用于简单类型(字符串[数字]/字符/布尔)的匹配，可为null
     */
    public static String find(String that, String regex) {
        return find(that, 0, regex, 0);
    }

    /**
     * 主要用于简单类型(字符串[数字]/字符/布尔)的匹配，可为null
     */
    public static String find(String that, Pattern pattern, int group) {
        if (that == null || pattern == null) {
            return that;
        }
        Matcher matcher = pattern.matcher(that);
        return matcher.find() ? matcher.group(group) : null;
    }

    /**
     * 主要用于简单类型(字符串[数字]/字符/布尔)的匹配，可为null
     */
    public static String find(String that, Pattern pattern) {
        return find(that, pattern, 0);
    }

    /**
     * Chains regexes, searching each one inside the previous match and using group 0 only. With
     * "id=42;" and ("id=\\d+", "\\d+") the first step yields "id=42" and the second "42". Null
     * entries are skipped.
     */
    public static String find(String that, boolean serial, int flags, String... regex) {
        int len;
        if (that == null || (len = NullHelp.length(regex)) == 0) {
            return that;
        }
        // A null first regex returns the text unchanged, so the chain then starts from the whole
        // text.
        String result = find(that, flags, regex[0], 0);
        if (len == 1) {
            return result;
        }

        // A null result here means the first regex found nothing, and the chain returns null
        // whatever serial is.
        if (result == null) {
            // 查询类无异常操作
            if (regex[0] != null) {
                return null;
            }

            result = that;
        }
        for (int i = 1; i < len; i++) {
            if (regex[i] == null) {
                continue;
            }
            String find = find(result, flags, regex[i], 0);
            // serial true treats any failed step as failure; false keeps the last successful
            // match, so ("id=\\d+", "x") gives "id=42".
            if (find == null) {
                return serial ? null : result;
            }
            result = find;
        }
        return result;
    }

    public static String find(String that, boolean serial, String... regex) {
        return find(that, serial, 0, regex);
    }

    /**
     * Defaults to serial mode with no flags.
     */
    public static String find(String that, String... regex) {
        return find(that, true, 0, regex);
    }

    /**
     * Same chaining as the String overload, with precompiled patterns.
     */
    public static String find(String that, boolean serial, Pattern... pattern) {
        int len;
        if (that == null || (len = NullHelp.length(pattern)) == 0) {
            return that;
        }
        String result = find(that, pattern[0], 0);
        if (len == 1) {
            return result;
        }

        if (result == null) {
            // 查询类无异常操作
            if (pattern[0] != null) {
                return null;
            }

            result = that;
        }
        for (int i = 1; i < len; i++) {
            if (pattern[i] == null) {
                continue;
            }
            String find = find(result, pattern[i], 0);
            if (find == null) {
                return serial ? null : result;
            }
            result = find;
        }
        return result;
    }

    public static String find(String that, Pattern... patterns) {
        return find(that, true, patterns);
    }

    /*************************************************** bool ***************************************************/
    public static boolean isMatch(String that, String pattern) {
        // matches() requires the whole string to match, unlike find; null text or a null pattern
        // gives false, so nonMatch gives true.
        return that != null
                && pattern != null
                && Pattern.compile(pattern).matcher(that).matches()
        ;
    }

    public static boolean nonMatch(String that, String pattern) {
        return !isMatch(that, pattern);
    }

    /**
     * Short-circuits: pattern1 is compiled only when pattern0 is null or does not match.
     */
    public static boolean isAnyMatch(String that, String pattern0, String pattern1) {
        return that != null && (
                   (pattern0 != null && Pattern.compile(pattern0).matcher(that).matches())
                || (pattern1 != null && Pattern.compile(pattern1).matcher(that).matches())
        );
    }

    public static boolean nonAnyMatch(String that, String pattern0, String pattern1) {
        return !isAnyMatch(that, pattern0, pattern1);
    }

    /**
     * Null entries are skipped, and an empty array gives false.
     */
    public static boolean isAnyMatch(String that, String... patterns) {
        if (that == null) {
            return false;
        }

        for (String pattern : patterns) {
            if (pattern != null && Pattern.compile(pattern).matcher(that).matches()) {
                return true;
            }
        }

        return false;
    }

    public static boolean nonAnyMatch(String that, String... patterns) {
        return !isAnyMatch(that, patterns);
    }

    public static boolean isAllMatch(String that, String pattern0, String pattern1) {
        // Either pattern being null makes the result false.
        return that != null
                && pattern0 != null
                && pattern1 != null
                && Pattern.compile(pattern0).matcher(that).matches()
                && Pattern.compile(pattern1).matcher(that).matches()
        ;
    }

    public static boolean nonAllMatch(String that, String pattern0, String pattern1) {
        return !isAllMatch(that, pattern0, pattern1);
    }

    /**
     * A null entry fails the whole check, while an empty array gives true for non-null text.
     */
    public static boolean isAllMatch(String that, String... patterns) {
        if (that == null) {
            return false;
        }

        for (String pattern : patterns) {
            if (pattern == null || !Pattern.compile(pattern).matcher(that).matches()) {
                return false;
            }
        }

        return true;
    }

    public static boolean nonAllMatch(String that, String... patterns) {
        return !isAllMatch(that, patterns);
    }

    public static boolean isMatch(String that, Pattern pattern) {
        return that != null
                && pattern != null
                && pattern.matcher(that).matches()
        ;
    }

    public static boolean nonMatch(String that, Pattern pattern) {
        return !isMatch(that, pattern);
    }

    public static boolean isAnyMatch(String that, Pattern pattern0, Pattern pattern1) {
        return that != null && (
                (pattern0 != null && pattern0.matcher(that).matches())
                        || (pattern1 != null && pattern1.matcher(that).matches())
        );
    }

    public static boolean nonAnyMatch(String that, Pattern pattern0, Pattern pattern1) {
        return !isAnyMatch(that, pattern0, pattern1);
    }

    /**
     * Same rules as the String version: null entries are skipped, an empty array gives false.
     */
    public static boolean isAnyMatch(String that, Pattern... patterns) {
        if (that == null) {
            return false;
        }

        for (Pattern pattern : patterns) {
            if (pattern != null && pattern.matcher(that).matches()) {
                return true;
            }
        }

        return false;
    }

    public static boolean nonAnyMatch(String that, Pattern... patterns) {
        return !isAnyMatch(that, patterns);
    }

    public static boolean isAllMatch(String that, Pattern pattern0, Pattern pattern1) {
        return that != null
                && pattern0 != null
                && pattern1 != null
                && pattern0.matcher(that).matches()
                && pattern1.matcher(that).matches()
        ;
    }

    public static boolean nonAllMatch(String that, Pattern pattern0, Pattern pattern1) {
        return !isAllMatch(that, pattern0, pattern1);
    }

    /**
     * A null entry gives false, and an empty array gives true for non-null text.
     */
    public static boolean isAllMatch(String that, Pattern... patterns) {
        if (that == null) {
            return false;
        }

        for (Pattern pattern : patterns) {
            if (pattern == null || !pattern.matcher(that).matches()) {
                return false;
            }
        }

        return true;
    }

    public static boolean nonAllMatch(String that, Pattern... patterns) {
        return !isAllMatch(that, patterns);
    }

    /*************************************************** visit ***************************************************/
    public static void visitMatch(String that, Pattern regex, Consumer<Matcher> visitor) {
        // Null or empty text returns before the regex is used.
        if (NullHelp.isEmpty(that)) {
            return;
        }
        // The same Matcher is passed for every match, so its start, end and groups are valid only
        // inside that callback.
        Matcher matcher = regex.matcher(that);
        while (matcher.find()) {
            visitor.accept(matcher);
        }
    }

    /*************************************************** replace ***************************************************/
    public static boolean replace(CharSequenceVisitor charVisitor, String that, Pattern regex, Consumer<Matcher> visitor) {
        // Splits the text into gaps and matches: each gap goes to charVisitor as (text, start,
        // end), each match to visitor. Returns false when nothing matched, so the caller can keep
        // the original text.
        if (NullHelp.isEmpty(that)) {
            return false;
        }
        Matcher matcher = regex.matcher(that);
        // The first probe decides the false return; reset then rewinds so the loop sees that first
        // match again.
        if (!matcher.find()) {
            return false;
        }
        matcher.reset();

        // 游标
        int before = 0;
        while (matcher.find()) {
            int start = matcher.start();
            // Skips empty gaps, as between adjacent matches. With "a<b>c" and P_HTML_TAG: gap
            // [0,1), match [1,4), then tail [4,5).
            if (start > before) {
                charVisitor.accept(that, before, start);
            }

            if (visitor != null) {
                visitor.accept(matcher);
            }

            before = matcher.end();
        }
        // Emits the tail after the last match.
        if (before < that.length()) {
            charVisitor.accept(that, before, that.length());
        }
        return true;
    }

    /**
     * won't be optimized if no changes
     */
    public static String replace(String that, Pattern regex, Function<Matcher, String> visitor) {
        // Empty text and text without a match come back as the same instance.
        if (NullHelp.isEmpty(that)) {
            return that;
        }
        Matcher matcher = regex.matcher(that);
        if (!matcher.find()) {
            return that;
        }
        matcher.reset();

        StringBuilder sb = new StringBuilder();
        // 游标
        int before = 0;
        while (matcher.find()) {
            int start = matcher.start();
            if (start > before) {
                sb.append(that, before, start);
            }

            if (visitor != null) {
                // A null visitor drops every match, which strip relies on; a null returned by the
                // visitor is appended as the text "null".
                sb.append(visitor.apply(matcher));
            }

            before = matcher.end();
        }
        if (before < that.length()) {
            sb.append(that, before, that.length());
        }
        return sb.toString();
    }

    public static boolean strip(CharSequenceVisitor charVisitor, String that, Pattern regex) {
        // Passes no visitor, so matches are dropped and only the gaps reach charVisitor.
        return replace(charVisitor, that, regex, null);
    }

    /**
     * won't be optimized if no changes
     */
    public static String strip(String that, Pattern regex) {
        // With P_HTML_TAG, "a<b>c" becomes "ac".
        return replace(that, regex, null);
    }

    /*************************************************** transform ***************************************************/
    /**
     * 反复转换占位符表达式，直到结果不再变化
     */
    public static String transform(String that, Function<String, String> transformer) {
        // Blank input, as NullHelp.isBlank judges it, is returned unchanged.
        if (NullHelp.isBlank(that)) {
            return that;
        }

        String pre_that;
        // Repeats until a pass changes nothing, so values that contain placeholders themselves get
        // resolved on later passes.
        do {
            pre_that = that;
            that = transform0(that, transformer);
        } while (!pre_that.equals(that));
        return that;
    }

    /**
     * The body excludes $, { and }, so only innermost placeholders match: "${a${b}}" first
     * resolves ${b}, say to x, and the next pass resolves ${ax}.
     */
    public static Pattern P_TRANSFORM = Pattern.compile("\\$\\{[^${}]+}");

    private static String transform0(String that, Function<String, String> transformer) {
        return replace(that, P_TRANSFORM, matcher -> {
            String expr = matcher.group(0);
            // Only the first colon splits the key from the default, so "${a:b:c}" has key a and
            // default "b:c".
            int idx = expr.indexOf(':');

            if (idx == -1) {
                // 未知的属性(转换结果为null)替换为空串
                String val = transformer.apply(expr.substring(2, expr.length() - 1));
                return val == null ? "" : val;
            } else {
                // 转换结果为空白时使用 ':' 之后的默认值
                String val = transformer.apply(expr.substring(2, idx));
                // "${port:8080}" gives 8080 when the lookup is null or blank; without a colon a
                // blank but non-null value is kept.
                return NullHelp.nonBlank(val) ? val : expr.substring(idx + 1, expr.length() - 1);
            }
        });
    }
}
