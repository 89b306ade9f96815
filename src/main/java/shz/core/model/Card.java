/*
 * Holds a bank card number and applies the Luhn checksum. check accepts 8 to 19 digits whose last
 * digit equals compute of the rest, and create appends that digit to a number that lacks it.
 */
package shz.core.model;

import java.util.regex.Pattern;

import shz.core.NullHelp;
import shz.core.msg.ClientFailureMsg;

/**
 * 银行卡
 * <p>
 * 检验与Luhn值构建采用Luhn算法
 */
public class Card {
    private static final Pattern P_LUNE_CHECK = Pattern.compile("^\\d{8,19}$");
    private static final Pattern P_LUNE_COMPUTE = Pattern.compile("^\\d{7,18}$");
    private String no;

    public Card() {
    }

    public Card(String no) {
        ClientFailureMsg.requireNon(!check(no), "不是一个合法的卡号");
        this.no = no;
    }

    @Override
    public String toString() {
        return "Card{" + "no='" + no + '\'' + '}';
    }

    /**
     * 校验卡号
     */
    public static boolean check(String no) {
        // Subtracting 48 turns the final character into its digit value; e.g. "12345674" passes
        // because compute("1234567") is 4.
        return no != null && P_LUNE_CHECK.matcher(no).matches()
                && compute(no.substring(0, no.length() - 1)) == no.charAt(no.length() - 1) - 48;
    }

    /**
     * 计算Luhn值
     */
    public static int compute(String noWithoutLune) {
        int len;
        if ((len = NullHelp.length(noWithoutLune)) == 0 || !P_LUNE_COMPUTE.matcher(noWithoutLune).matches()) return -1;
        // Digits are read right to left; j is 0 at the rightmost payload digit, and even j is
        // doubled because that digit sits second from the right once the check digit is appended.
        int sum = 0, i = len - 1, j = 0, n;
        while (i > -1) {
            n = noWithoutLune.charAt(i) - 48;
            if ((j & 1) == 0) n <<= 1;
            // n / 10 + n % 10 adds the digits of a doubled value, e.g. 7 doubles to 14 and adds 1
            // + 4 = 5.
            sum += n / 10 + n % 10;
            --i;
            ++j;
        }
        // e.g. "1234567" sums 5+6+1+4+6+2+2 = 26, 26 % 10 = 6, giving 10 - 6 = 4; a sum ending in
        // 0 gives 0 rather than 10.
        return (sum = sum % 10) == 0 ? 0 : 10 - sum;
    }

    /**
     * 设置卡号并计算Luhn值
     */
    public final boolean create() {
        int lune = compute(no);
        // no stays unchanged when compute rejects it, e.g. fewer than 7 or more than 18 digits.
        if (lune == -1) return false;
        char[] chars = new char[no.length() + 1];
        no.getChars(0, no.length(), chars, 0);
        chars[no.length()] = (char) (48 + lune);
        no = new String(chars);
        return true;
    }
}
