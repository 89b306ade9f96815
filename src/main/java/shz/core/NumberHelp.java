/*
 * Converts loosely typed values into numeric boxes, atomics and adders, rewrites decimal strings
 * carrying an E exponent as plain digits, and spells a double as an uppercase Chinese RMB amount.
 * The getX converters share one cascade: null, the target type itself, any Number, a parsed
 * CharSequence, a Boolean as 1 or 0, a single digit Character, and null for anything else. The
 * scientific overloads all write through a range visitor and a char sink, which the String forms
 * back with one StringBuilder. toCapitalRmb drives the private recursion through a sink that can
 * report and delete its last character.
 */
package shz.core;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.DoubleAdder;
import java.util.concurrent.atomic.LongAdder;

import shz.core.function.CharConsumer;
import shz.core.function.CharSequenceVisitor;
import shz.core.function.CharSupplier;

public final class NumberHelp{
	/**
	 * Throws so that even a reflective call cannot create an instance; every member is static.
	 */
	private NumberHelp(){
		throw new IllegalStateException(); 
	}
	
	/**
	 * Number input narrows with byteValue, so Integer 300 becomes 44, while the text "300" is out
	 * of range for parseByte and yields null.
	 */
	public static Byte getByte(Object obj){
		if(obj == null)
			return null;
		if(obj instanceof Byte)
			return (Byte)obj;
		if(obj instanceof Number)
			return ((Number)obj).byteValue();
		if(obj instanceof CharSequence){
			try{
				return Byte.parseByte(obj.toString());
			}catch(NumberFormatException e){
				return null;
			}
		}
		if(obj instanceof Boolean)
			return (byte)(((Boolean)obj)? 1 : 0);
		// Only '0' to '9' map to their digit value; 'a' gives 97 - 48 = 49, outside 0..9, so the
		// result is null.
		if(obj instanceof Character){
			int delta = (Character)obj - '0';
			return (delta < 0 || delta > 9)? null : (byte)delta;
		}
		return null;
	}
	
	public static Short getShort(Object obj){
		if(obj == null)
			return null;
		if(obj instanceof Short)
			return (Short)obj;
		if(obj instanceof Number)
			return ((Number)obj).shortValue();
		if(obj instanceof CharSequence){
			try{
				return Short.parseShort(obj.toString());
			}catch(NumberFormatException e){
				return null;
			}
		}
		if(obj instanceof Boolean)
			return (short)(((Boolean)obj)? 1 : 0);
		if(obj instanceof Character){
			int delta = (Character)obj - '0';
			return (delta < 0 || delta > 9)? null : (short)delta;
		}
		return null;
	}
	
	public static Integer getInteger(Object obj){
		if(obj == null)
			return null;
		if(obj instanceof Integer)
			return (Integer)obj;
		// Double 3.9 truncates to 3 through intValue, whereas the text "3.9" fails parseInt and
		// returns null.
		if(obj instanceof Number)
			return ((Number)obj).intValue();
		if(obj instanceof CharSequence){
			try{
				return Integer.parseInt(obj.toString());
			}catch(NumberFormatException e){
				return null;
			}
		}
		if(obj instanceof Boolean)
			return ((Boolean)obj)? 1 : 0;
		if(obj instanceof Character){
			int delta = (Character)obj - '0';
			return (delta < 0 || delta > 9)? null : delta;
		}
		return null;
	}
	
	public static Long getLong(Object obj){
		if(obj == null)
			return null;
		if(obj instanceof Long)
			return (Long)obj;
		if(obj instanceof Number)
			return ((Number)obj).longValue();
		if(obj instanceof CharSequence){
			try{
				// parseLong rejects surrounding whitespace and decimal points, so " 5" and "5.0"
				// both return null.
				return Long.parseLong(obj.toString());
			}catch(NumberFormatException e){
				return null;
			}
		}
		if(obj instanceof Boolean)
			return (long)(((Boolean)obj)? 1 : 0);
		if(obj instanceof Character){
			int delta = (Character)obj - '0';
			return (delta < 0 || delta > 9)? null : (long)delta;
		}
		return null;
	}
	
	public static Float getFloat(Object obj){
		if(obj == null)
			return null;
		if(obj instanceof Float)
			return (Float)obj;
		if(obj instanceof Number)
			return ((Number)obj).floatValue();
		if(obj instanceof CharSequence){
			try{
				// Unlike the integer parsers, parseFloat accepts surrounding whitespace and forms
				// such as "1e3" or "NaN".
				return Float.parseFloat(obj.toString());
			}catch(NumberFormatException e){
				return null;
			}
		}
		if(obj instanceof Boolean)
			return (float)(((Boolean)obj)? 1 : 0);
		if(obj instanceof Character){
			int delta = (Character)obj - '0';
			return (delta < 0 || delta > 9)? null : (float)delta;
		}
		return null;
	}
	
	public static Double getDouble(Object obj){
		if(obj == null)
			return null;
		if(obj instanceof Double)
			return (Double)obj;
		// Any Number, including a BigDecimal or BigInteger beyond double range, goes through
		// doubleValue, which can round or become infinite.
		if(obj instanceof Number)
			return ((Number)obj).doubleValue();
		if(obj instanceof CharSequence){
			try{
				return Double.parseDouble(obj.toString());
			}catch(NumberFormatException e){
				return null;
			}
		}
		if(obj instanceof Boolean)
			return (double)(((Boolean)obj)? 1 : 0);
		if(obj instanceof Character){
			int delta = (Character)obj - '0';
			return (delta < 0 || delta > 9)? null : (double)delta;
		}
		return null;
	}
	
	public static BigInteger getBigInteger(Object obj){
		if(obj == null)
			return null;
		if(obj instanceof BigInteger)
			return (BigInteger)obj;
		// Other Numbers go through longValue, so BigDecimal 2.7 gives 2 and Double 1e20 saturates
		// at Long.MAX_VALUE.
		if(obj instanceof Number)
			return BigInteger.valueOf(((Number)obj).longValue());
		if(obj instanceof CharSequence){
			try{
				return new BigInteger(obj.toString());
			}catch(NumberFormatException e){
				return null;
			}
		}
		if(obj instanceof Boolean)
			return ((Boolean)obj)? BigInteger.ONE : BigInteger.ZERO;
		if(obj instanceof Character){
			int delta = (Character)obj - '0';
			if(delta < 0 || delta > 9)
				return null;
			return delta == 0? BigInteger.ZERO : (delta == 1? BigInteger.ONE : BigInteger.valueOf(delta));
		}
		return null;
	}
	
	public static BigDecimal getBigDecimal(Object obj){
		if(obj == null)
			return null;
		if(obj instanceof BigDecimal)
			return (BigDecimal)obj;
		// Numbers are parsed from their toString, so Double 0.1 yields exactly 0.1 rather than its
		// binary expansion, and the text of a NaN or infinite Double fails to parse, giving null.
		if(obj instanceof Number || obj instanceof CharSequence){
			try{
				return new BigDecimal(obj.toString());
			}catch(NumberFormatException e){
				return null;
			}
		}
		if(obj instanceof Boolean)
			return ((Boolean)obj)? BigDecimal.ONE : BigDecimal.ZERO;
		if(obj instanceof Character){
			int delta = (Character)obj - '0';
			if(delta < 0 || delta > 9)
				return null;
			return delta == 0? BigDecimal.ZERO : (delta == 1? BigDecimal.ONE : BigDecimal.valueOf(delta));
		}
		return null;
	}
	
	public static AtomicInteger getAtomicInteger(Object obj){
		if(obj == null)
			return null;
		// An AtomicInteger argument is returned as the same object, so the caller shares its
		// mutable state; every other branch builds a new instance.
		if(obj instanceof AtomicInteger)
			return (AtomicInteger)obj;
		if(obj instanceof Number)
			return new AtomicInteger(((Number)obj).intValue());
		if(obj instanceof CharSequence){
			try{
				return new AtomicInteger(Integer.parseInt(obj.toString()));
			}catch(NumberFormatException e){
				return null;
			}
		}
		if(obj instanceof Boolean)
			return ((Boolean)obj)? new AtomicInteger(1) : new AtomicInteger();
		if(obj instanceof Character){
			int delta = (Character)obj - '0';
			return (delta < 0 || delta > 9)? null : new AtomicInteger(delta);
		}
		return null;
	}
	
	public static AtomicLong getAtomicLong(Object obj){
		if(obj == null)
			return null;
		if(obj instanceof AtomicLong)
			return (AtomicLong)obj;
		if(obj instanceof Number)
			return new AtomicLong(((Number)obj).longValue());
		if(obj instanceof CharSequence){
			try{
				return new AtomicLong(Long.parseLong(obj.toString()));
			}catch(NumberFormatException e){
				return null;
			}
		}
		if(obj instanceof Boolean)
			return ((Boolean)obj)? new AtomicLong(1L) : new AtomicLong();
		if(obj instanceof Character){
			int delta = (Character)obj - '0';
			return (delta < 0 || delta > 9)? null : new AtomicLong(delta);
		}
		return null;
	}
	
	public static LongAdder getLongAdder(Object obj){
		if(obj == null)
			return null;
		// As with the atomics, an existing LongAdder comes back as itself, not as a copy.
		if(obj instanceof LongAdder)
			return (LongAdder)obj;
		if(obj instanceof Number){
			LongAdder adder = new LongAdder();
			adder.add(((Number)obj).longValue());
			return adder;
		}
		if(obj instanceof CharSequence){
			try{
				long value = Long.parseLong(obj.toString());
				LongAdder adder = new LongAdder();
				adder.add(value);
				return adder;
			}catch(NumberFormatException e){
				return null;
			}
		}
		// false leaves the fresh adder at its initial sum of 0; true adds 1.
		if(obj instanceof Boolean){
			LongAdder adder = new LongAdder();
			if((Boolean)obj)
				adder.add(1L);
			return adder;
		}
		if(obj instanceof Character){
			int delta = (Character)obj - '0';
			if(delta < 0 || delta > 9)
				return null;
			LongAdder adder = new LongAdder();
			adder.add(delta);
			return adder;
		}
		return null;
	}
	
	public static DoubleAdder getDoubleAdder(Object obj){
		if(obj == null)
			return null;
		if(obj instanceof DoubleAdder)
			return (DoubleAdder)obj;
		if(obj instanceof Number){
			DoubleAdder adder = new DoubleAdder();
			// A Long above 2^53 can lose low digits on the way through doubleValue.
			adder.add(((Number)obj).doubleValue());
			return adder;
		}
		if(obj instanceof CharSequence){
			try{
				double value = Double.parseDouble(obj.toString());
				DoubleAdder adder = new DoubleAdder();
				adder.add(value);
				return adder;
			}catch(NumberFormatException e){
				return null;
			}
		}
		if(obj instanceof Boolean){
			DoubleAdder adder = new DoubleAdder();
			if((Boolean)obj)
				adder.add(1.0);
			return adder;
		}
		if(obj instanceof Character){
			int delta = (Character)obj - '0';
			if(delta < 0 || delta > 9)
				return null;
			DoubleAdder adder = new DoubleAdder();
			adder.add(delta);
			return adder;
		}
		return null;
	}
	
	/*
	 * ======================================== 
	 * 以下为字符串和数字运算
	 * ========================================
	 */
	
	public static String setScale(double val, int scale){
		// Going through Double.toString starts from the shortest decimal for val, so 2.675 with
		// scale 2 rounds HALF_UP from "2.675" to "2.68"; a NaN or infinite val makes the
		// BigDecimal constructor throw NumberFormatException.
		return new BigDecimal(Double.toString(val)).setScale(scale, RoundingMode.HALF_UP).toString();
	}
	
	/**
	 * 去除小数点末尾的0
	 * @param s  字符串
	 * @return s去除小数点末尾的0
	 */
	public static String stripTail0(String s){
		int len;
		if((len = NullHelp.length(s)) == 0) return s;
		// 无小数点时整数末尾的0不能去除
		if(s.indexOf('.') == -1) return s;
		// The loop cannot run past the dot, which is not '0'; a dot left last is then dropped too,
		// so "12.500" becomes "12.5" and "3.00" becomes "3".
		while(s.charAt(len - 1) == '0')
			len--;
		if(s.charAt(len - 1) == '.')
			len--;
		// When nothing was cut, s itself is returned without copying.
		if(len == s.length())
			return s;
		char[] chars = new char[len];
		s.getChars(0, len, chars, 0);
		return new String(chars);
	}
	
	/**
	 * 科学计数法
	 * @param visitor  s内容访问器
	 * @param action   s内容消费者
	 * @param s    字符串
	 * @param idx  科学计数法位移
	 * @return true 解析成功
	 */
	public static boolean scientific(CharSequenceVisitor visitor, CharConsumer action, String s, int idx){
		int len;
		// An idx of 0 or an empty string writes nothing and reports false, leaving the caller to
		// keep its input.
		if(idx == 0 || (len = NullHelp.length(s)) == 0) return false;
		// A sign is written first and the rest is shifted unsigned: -12 with -4 gives -0.0012.
		if(s.charAt(0) == '-' || s.charAt(0) == '+'){
			action.accept(s.charAt(0));
			s = s.substring(1);
			len--;
		}
		int dot = s.indexOf(".");
		
		if(idx > 0){
			// Without a dot, a positive shift just appends idx zeros: "12" with 3 gives "12000".
			if(dot == -1){
				visitor.accept(s, 0, len);
				for (int i = 0; i < idx; i++)
					action.accept('0');
				return true;
			}
			// idx1 is the index in s where the shifted point lands, and i skips leading zeros so
			// none are written: for "0.0123" with 2, idx1 is 4 and i stops at 3.
			int i = 0, idx1 = dot + 1 + idx;
			while(s.charAt(i) == '0')
				i++;
			// When the integer part is all zeros, i moves past the dot and over fraction zeros,
			// but never past idx1, because zeros from there on stay after the new point.
			if(i == dot){  // 处理整数位全为0情形
				++i;
				for (int n = Math.min(len, idx1); // 避免越界
						i < n && s.charAt(i) == '0'; i++);
			}
			
			// When every fraction digit moves left of the point the result is an integer: "1234.2"
			// with 2 has len 6 and idx1 7, writes "1234", "2" and 7 - 6 = 1 zero, giving "123420".
			if(len <= idx1){
				if(i < dot){
					visitor.accept(s, i, dot);
					visitor.accept(s, dot + 1, len);
				}else if(i < len){
					visitor.accept(s, i, len);
				}
				for (int n = 0; n < idx1 - len; n++)
					action.accept('0');
				return true;
			}
			// Otherwise the point falls inside the fraction: "1234.256" with 2 writes "1234",
			// "25", "." and "6"; when no nonzero digit precedes idx1, as in "0.0012" with 2, a
			// lone "0" goes before the point, giving "0.12".
			if(i < dot){
				visitor.accept(s, i, dot);
				visitor.accept(s, dot + 1, idx1);
			}else if(i < idx1){
				visitor.accept(s, i, idx1);
			}else{
				action.accept('0');
			}
			action.accept('.');
			visitor.accept(s, idx1, len);
			return true;
		}else{ // idx < 0
			// From here idx counts the places the point moves left.
			idx = -idx;
			
			if(dot == -1){
				// With enough digits and no dot, the point goes idx places from the right: "12345"
				// with -2 gives "123.45".
				if(idx < len){
					visitor.accept(s, 0, len - idx);
					action.accept('.');
					visitor.accept(s, len - idx, len);
					return true;
				}
				// 处理 0.000xxx 情形
				action.accept('0');
				action.accept('.');
				// The loop writes idx - len zeros after "0.", so "12" with -4 gives "0.0012" and
				// with -2 gives "0.12".
				for (int i = 2; i < idx - len + 2; i++)
					action.accept('0');
				visitor.accept(s, 0, len);
				return true;
			}
			
			// The point moves left within the integer part: "1234.256" with -2 becomes "12", ".",
			// "34", "256".
			if(idx < dot){
				visitor.accept(s, 0, dot - idx);
				action.accept('.');
				visitor.accept(s, dot - idx, dot);
				visitor.accept(s, dot + 1, len);
				return true;
			}
			// 处理 0.000xxx 情形
			action.accept('0');
			action.accept('.');
			// idx - dot zeros pad before all digits: "1234.256" with -6 writes two zeros for
			// "0.001234256".
			for (int i = 2; i < idx - dot + 2; i++)
				action.accept('0');
			visitor.accept(s, 0, dot);
			visitor.accept(s, dot + 1, len);
			return true;
		}
	}
	
	/**
	 * 科学计数法
	 * @param visitor  s内容访问器
	 * @param action   s内容消费者
	 * @param s    字符串
	 * @return true 解析成功
	 */
	public static boolean scientific(CharSequenceVisitor visitor, CharConsumer action, String s){
		if(NullHelp.isBlank(s)) return false;
		String[] arr;
		// Uppercase E is looked for first, so a string holding both letters is split on E only.
		if(s.indexOf('E') != -1){
			arr = s.split("E");
		}else if(s.indexOf('e') != -1){
			arr = s.split("e");
		}else{
			return false;
		}
		// split drops trailing empty pieces, so "12E" gives one element and "1E2E3" three; both
		// return false.
		if(arr.length != 2)
			return false;
		// Both halves must match the RegexHelp patterns before parseInt runs; an exponent that
		// parses to 0 still ends in false from the four-argument method.
		if(RegexHelp.P_DIGITAL.matcher(arr[0]).matches() && RegexHelp.P_BYTE.matcher(arr[1]).matches()){
			return scientific(visitor, action, arr[0], Integer.parseInt(arr[1]));
		}
		return false;
	}
	
	/**
	 * 科学计数法 <br/>
	 * 例如 1234.2E2 --> 123420
	 * 		1234.256E2 --> 123425.6
	 * 		1234.256E-2 --> 12.34256
	 * 		1234.256E-4 --> 0.1234256
	 * 		1234.256E-6 --> 0.001234256
	 * 		1234.256E-8 --> 0.00001234256
	 * 		1234.256E-9 --> 0.000001234256
	 * @param s    字符串
	 * @param idx  科学计数法位移
	 * @return s
	 */
	public static String scientific(String s, int idx){
		if(idx == 0 || NullHelp.isEmpty(s)) return s;
		StringBuilder sb = new StringBuilder();
		// One StringBuilder serves as both visitor and sink, so pieces land in call order; on
		// false the input is returned unchanged.
		return scientific(sb::append, sb::append, s, idx)? sb.toString() : s;
	}
	
	/**
	 * 科学计数法 <br/>
	 * 例如 1234.5E2 --> 123450
	 * @param s    字符串
	 * @return s
	 */
	public static String scientific(String s){
		if(NullHelp.isBlank(s)) return s;
		StringBuilder sb = new StringBuilder();
		// Strings without an exponent letter, or rejected by the three-argument method, come back
		// as given.
		return scientific(sb::append, sb::append, s)? sb.toString() : s;
	}
	
	// 人民币会计格式化
	private static final char[] DIGIT = { '零', '壹', '贰', '叁', '肆', '伍', '陆', '柒', '捌', '玖' };
	/**
	 * Order matters: indices 0 to 2 are the in-group places ten, hundred and thousand, 3 and 4 the
	 * group units, and appendRmbIndex0 compares these indices.
	 */
	private static final char[] INDEX = { '拾', '佰', '仟', '万', '亿' };
	/**
	 * UNIT[0] follows the integer part; UNIT[1] and UNIT[2] follow the first and second decimal
	 * digits, indexed by distance from the dot.
	 */
	private static final char[] UNIT = { '元', '角', '分' };
	private static final char WHOLE = '整';

	/**
	 * 大写数字-会计专用
	 * @param tail  返回字符串最后的字符
	 * @param cancelTail  取消字符串最后的字符
	 * @param val  数值
	 */
	public static void toCapitalRmb(CharConsumer action, CharSupplier tail, Runnable cancelTail, double val) {
		// 避免较大或较小的数值以科学计数法表示
		String s = BigDecimal.valueOf(val).toPlainString();
		// tail must return the last character given to action and cancelTail must delete it; tail
		// is read before any digit is written, so the sink must already hold at least one
		// character.
		if(s.charAt(0) == '-'){  // 负数
			action.accept('负');
			s = s.substring(1);
		}
		int dot,  // 小数点位置
			end = s.length(),
			R = end;  // 右边界 无小数点为.length()或.indexOf(".")

		// R becomes the end of the integer part and end the end of the significant digits, so R ==
		// end means no fraction: "5.0" strips to "5." and both become 1, while "12.50" gives R 2
		// and end 4.
		if((dot = s.indexOf('.')) != -1){  // 有小数点
			while(s.charAt(--end) == '0'); end++;  // 去除小数后带的0
			R = s.charAt(end - 1) == '.'? --end : dot;
		}

		// 处理整数部分
		toCapitalRmb0(s, 0, R, action, tail, cancelTail);
		// A 零 left by trailing zeros of the integer part is removed before 元, so 1000 gives 壹仟元整.
		// The lone 零 of an integer part of 0 stays and takes no second 零: 0.5 gives 零元伍角.
		boolean lone0 = R == 1 && s.charAt(0) == '0';
		if(!lone0 && tail.getAsChar() == DIGIT[0]) 
			cancelTail.run();
		action.accept(UNIT[0]);  // 添加'元'

		if(R == end){
			action.accept(WHOLE);  // 添加'整'
			return;
		}

		// This 零 is written even when the first decimal is nonzero: 12.5 gives 壹拾贰元零伍角.
		if(!lone0) action.accept(DIGIT[0]);  // 添加'零'
		
		// 处理小数部分
		end = Math.min(dot + 3, end);
		// Only the first two decimals are spelled, so 1.239 drops the 9 without rounding; zero
		// decimals are skipped along with their unit.
		for (int i = dot + 1; i < end; i++) {
			if(s.charAt(i) != '0'){
				action.accept(DIGIT[s.charAt(i) - '0']);
				action.accept(UNIT[i - dot]);
			}
		}
	}

	/**
	 * Splits the digits s[L, R) from the right into groups of eight under 亿 and four under 万,
	 * recursing on the left part first so output stays in reading order; groups of at most four
	 * digits are spelled directly.
	 */
	private static void toCapitalRmb0(String s, int L, int R, CharConsumer action, CharSupplier tail, Runnable cancelTail) {
		// 处理 '亿' 分割
		if(R - L >= 9){
			toCapitalRmb0(s, L, R - 8, action, tail, cancelTail);
			dealRmb0(INDEX[4], action, tail, cancelTail);
			toCapitalRmb0(s, R - 8, R, action, tail, cancelTail);
			return;
		}
		
		// 处理 '万' 分割
		if(R - L >= 5){
			toCapitalRmb0(s, L, R - 4, action, tail, cancelTail);
			dealRmb0(INDEX[3], action, tail, cancelTail);
			toCapitalRmb0(s, R - 4, R, action, tail, cancelTail);
			return;
		}
		
		// mark0 starts from the sink's last character, so a 零 already written before this group,
		// such as the one dealRmb0 re-adds after 万, is not doubled.
		boolean mark0 = tail.getAsChar() == DIGIT[0];
		for (int i = L; i < R; i++) {
			char c = s.charAt(i);
			if(c == '0'){
				if(!mark0){  // 非连续的0,只添加一个0
					action.accept(DIGIT[0]);
					mark0 = true;
				}
			}else{
				// R - 1 - i is the place of digit i within its group, so INDEX[R - 2 - i] names
				// tens, hundreds or thousands; 1005 writes 壹仟, one 零 for both zeros, then 伍.
				if(R - 2 - i > 0){
					action.accept(DIGIT[c - '0']);
					action.accept(INDEX[R - 2 - i]);
				}else if(R - 2 - i == 0){  // 拾
					action.accept(DIGIT[c - '0']);
					action.accept(INDEX[0]);
				}else{  // 个
					action.accept(DIGIT[c - '0']);
				}
				mark0 = false;
			}
		}
	}

	/**
	 * 添加“亿”，“万” 之前必须先处理好 '零'
	 */
	private static void dealRmb0(char c, CharConsumer action, CharSupplier tail, Runnable cancelTail) {
		// A 零 ending the lower group is moved after the unit: for 100500 the left group writes
		// 壹拾零, which becomes 壹拾万零, and the right group adds 伍佰, giving 壹拾万零伍佰元整.
		if(tail.getAsChar() == DIGIT[0]){  // 处理结尾 '零'
			cancelTail.run();
			appendRmbIndex0(c, action, tail);
			action.accept(DIGIT[0]);
		}else{
			appendRmbIndex0(c, action, tail);
		}
	}
	
	private static void appendRmbIndex0(char c, CharConsumer action, CharSupplier tail){
		char prev = tail.getAsChar();
		// 拾, 佰, 仟, 万, 亿  比较大小
		int prevIdx = -1, currentIdx = -1;
		for (int i = 0, len = INDEX.length; i < len; i++) {
			if(prev == INDEX[i]) prevIdx = i;
			if(c == INDEX[i]) currentIdx = i;
		}
		// A character that is not a unit gets index -1, so the unit is written after it; a smaller
		// unit after a larger one is dropped, so 100000000 gives 壹亿 with no 万 from its all-zero
		// lower group.
		if(prevIdx <= currentIdx){  // 前一个单位不大于当前单位时才添加
			action.accept(c);
		}
	}
	
	/**
	 * 大写数字-会计专用
	 * @param val  数值
	 * @return 大写金额
	 */
	public static String toCapitalRmb(double val){
		// The "人民币" prefix gives tail a character to read before the first digit, and deleteCharAt
		// serves as cancelTail.
		StringBuilder sb = new StringBuilder(20).append("人民币");
		toCapitalRmb(sb::append, () -> sb.charAt(sb.length() - 1), () -> sb.deleteCharAt(sb.length() - 1), val);
		return sb.toString();
	}
}
