/*
 * Evaluates an arithmetic expression of decimal numbers with + - * / and parentheses, using two
 * stacks that hold characters and BigDecimal results. process pushes each non-space character onto
 * advance; at each ')' it moves tokens back to the matching '(' onto back, which puts the leftmost
 * on top, evaluates them with processBack and pushes the result in place of the group. processBack
 * gives * and / precedence over + and -, decimal reads one number, and op, scale and roundingMode
 * can be overridden.
 */
package shz.core.structure;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

import shz.core.NullHelp;
import shz.core.PRException;
import shz.core.stack.a.LArrayStack;

/**
 * 计算器引擎
 * 
 *
 */
public class Calculator
        implements Serializable {

    private static final long serialVersionUID = 4119656298887939937L;

    /**
     * 计算字符串中的数学表达式<br>
     * 结果按{@link #scale()}与{@link #roundingMode()}取舍
     * 
     * @param expression 数学表达式<br>
     *        如{@code "1 + (-13.5 * 11)"}
     * @return 结果
     */
    public final BigDecimal process(String expression) {
        NullHelp.requireNonBlank(expression);
        char[] chars = expression.toCharArray();
        LArrayStack<Object> advance = LArrayStack.of();
        LArrayStack<Object> back = LArrayStack.of();
        for (char c : chars) {
            if (c == ')') { // 右括号(将()中的数值进行处理)
                Object pop;
                while (!advance.isEmpty()) {// 将第一个"("之前的所有数值依次拉出
                    pop = advance.pop();
                    if (pop instanceof Character && (char) pop == '(') break;
                    back.push(pop);
                }
                // For '1 + (-13.5 * 11)' back holds -13.5 * 11 with '-' on top, giving -148.5; the
                // final pass computes 1 + -148.5 = -147.5, returned as -147.50.
                advance.push(processBack(back));
            } else if (!Character.isWhitespace(c)) { // 其余字符依次入栈
                advance.push(c);
            }
        }
        // 反转栈没括号的表达式
        while (!advance.isEmpty())
            back.push(advance.pop());
        return processBack(back).setScale(scale(), roundingMode());
    }

    protected BigDecimal processBack(
            LArrayStack<Object> back) {
        char op;
        char c;
        BigDecimal decimal;
        BigDecimal nextDecimal;
        while (!back.isEmpty()) {
            decimal = decimal(back);
            if (back.isEmpty()) return decimal;
            op = (char) back.pop();
            nextDecimal = decimal(back);
            if (back.isEmpty()) return op(decimal, op, nextDecimal);
            // Short-circuiting assigns c only when op is + or -, which is the only case in which
            // the else branch reads it.
            if (op == '*' || op == '/' ||
                    ((c = (char) back.peek()) == '+' || c == '-')) {
                back.push(op(decimal, op, nextDecimal));
            } else {
                // 后一个运算符优先级更高，先计算后一段
                back.pop();
                // For '2+3*4' the '*' is popped, 3*4 = 12 is pushed, then '+' and 2 go back on
                // top, so the next pass computes 2 + 12 = 14; equal precedence reduces left to
                // right, so '10-2-3' gives 5.
                back.push(op(
                        nextDecimal,
                        c,
                        decimal(back)));
                back.push(op);
                back.push(decimal);
            }
        }
        // Reached only when back is empty on entry, since every pass that does not return leaves a
        // value on back.
        throw PRException.impossible();
    }

    // 从栈中读取一个数值 e.g"12 + 15"-> "12"
    protected BigDecimal decimal(LArrayStack<Object> back) {
        if (back.peek() instanceof BigDecimal) return (BigDecimal) back.pop();
        StringBuilder sb = new StringBuilder();
        char c;
        // flag lets '-' be read only as the first character, so '5-3' yields 5 and leaves '-' as
        // the operator, while a '-' right after an operator becomes a sign.
        boolean flag = false;
        while (!back.isEmpty()
                && back.peek() instanceof Character
                && ((c = (char) back.peek()) >= '0'
                        && c <= '9'
                        || c == '.'
                        || (!flag && c == '-'))) {
            sb.append((char) back.pop());
            flag = true;
        }
        // A lone '-' before a parenthesised result, as in '-(2+3)', negates that value to -5.
        if ("-".equals(sb.toString()) && !back.isEmpty() && back.peek() instanceof BigDecimal)
            return ((BigDecimal) back.pop()).negate();
        return new BigDecimal(sb.toString());
    }

    // 四则运算 可重写以更改结果
    protected BigDecimal op(
            BigDecimal decimal1,
            char op,
            BigDecimal decimal2) {
        switch (op) {
            case '+':
                return decimal1.add(decimal2);
            case '-':
                return decimal1.subtract(decimal2);
            case '*':
                return decimal1.multiply(decimal2);
            case '/':
                // Divides to four more places than the final scale so the last rounding in process
                // works on extra digits: with scale 2, 1/3 is 0.333333 and ends as 0.33.
                return decimal1.divide(
                        decimal2,
                        scale() + 4,
                        roundingMode());
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * 获取结果小数位数 可重写以更改结果
     *
     * @return 结果小数位数
     */
    protected int scale() {
        return 2;
    }

    /**
     * 获取舍入模式 可重写以更改结果
     *
     * @return {@link RoundingMode}
     */
    protected RoundingMode roundingMode() {
        return RoundingMode.HALF_UP;
    }

}
