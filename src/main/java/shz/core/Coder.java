package shz.core;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Supplier;

import shz.core.constant.ArrayConstant;
import shz.core.function.ByteConsumer;
import shz.core.function.CharConsumer;
import shz.core.function.CharsVisitor;
import shz.core.function.IntToCharFunction;
import shz.core.reference.IReference;
import shz.core.reference.ZReference;
import shz.core.tag.ixx.ILTag;
import shz.core.tag.zxx.ZCTag;

/**
 * <b>处理字符编码与解码.</b> <br>
 */
public final class Coder {
	private Coder() {
		throw new IllegalStateException();
	}

	/**
	 * 16进制编码
	 * @param action CharConsumer，输出字符
	 * @param bytes byte[]
	 */
	public static void hexEncode(CharConsumer action, byte[] bytes) {
		// Emits two chars per byte, high nibble first, looked up in a 16-entry table; null or
		// empty input emits nothing.
		if (NullHelp.isEmpty(bytes)) return;

		for (byte b : bytes) {
			action.accept(ArrayConstant.CHAR_ARRAY_16[(b >>> 4) & 0xf]);
			action.accept(ArrayConstant.CHAR_ARRAY_16[b & 0xf]);
		}
	}

	/**
	 * 16进制编码
	 * @param bytes byte[]
	 * @return 16进制编码字符串
	 */
	public static String hexEncode(byte[] bytes) {
		if (NullHelp.isEmpty(bytes)) return "";

		// Always exactly two chars per byte. Example: byte 0x3A maps to table entries 3 and 10.
		final char[] arr = new char[bytes.length << 1];
		int offset = 0;
		for (byte b : bytes) {
			arr[offset++] = ArrayConstant.CHAR_ARRAY_16[(b >>> 4) & 0xf];
			arr[offset++] = ArrayConstant.CHAR_ARRAY_16[b & 0xf];
		}
		return new String(arr);
	}

	/**
	 * 16进制解码 <br>
	 * 参考{@link #hexDecode(String)}
	 * @param action ByteConsumer，输出解码字节
	 * @param text 解码字符串
	 * @return 是否解码成功
	 */
	public static boolean hexDecode(ByteConsumer action, String text) {
		int len;
		// 长度须为非零偶数
		if ((len = NullHelp.length(text)) == 0 || (len & 1) != 0) return false;

		// Character.digit accepts both letter cases. Example: "3a" gives (3 << 4) | 10 = 58. A bad
		// pair returns false, but bytes already handed to action stay delivered.
		for (int i=0;i<len;i+=2) {
			final int h = Character.digit(text.charAt(i), 16),
			          l = Character.digit(text.charAt(i+1), 16);
			if (h < 0 || l < 0) return false;

			action.accept((byte) ((h << 4) | l));
		}
		return true;
	}

	/**
	 * 16进制解码
	 * @param text 解码字符串
	 * @return byte[]
	 */
	public static byte[] hexDecode(String text) {
		int len;
		// 长度须为非零偶数
		if ((len = NullHelp.length(text)) == 0 || (len & 1) != 0) return ArrayConstant.EMPTY_BYTE_ARRAY;

		// Half as many bytes as chars; any non-hex char drops the partial result and returns the
		// shared empty array.
		final byte[] data = new byte[len >>> 1];
		for (int i=0;i<len;i+=2) {
			final int h = Character.digit(text.charAt(i), 16),
			          l = Character.digit(text.charAt(i+1), 16);
			if (h < 0 || l < 0) return ArrayConstant.EMPTY_BYTE_ARRAY;

			data[i >>> 1] = (byte) ((h << 4) | l);
		}
		return data;
	}

	public static void unicodeEncode(Consumer<String> action, String str) {
		int len;
		if ((len = NullHelp.length(str)) == 0) return;

		for (int i=0;i<len;i++) {
			action.accept("\\u");
			final String s = Integer.toHexString(str.charAt(i));
			final int strLen;
			if ((strLen = s.length()) != 4) {
				if (strLen == 2) action.accept("00");
				else if (strLen == 1) action.accept("000");
				else action.accept("0");
			}
			action.accept(s);
		}
	}

	public static String unicodeEncode(String str) {
		int len;
		// Null or empty input is returned unchanged.
		if ((len = NullHelp.length(str)) == 0) return str;

		// Each char yields exactly six output chars, so this capacity is exact.
		final StringBuilder sb = new StringBuilder(len*6);
		unicodeEncode(sb::append, str);
		return sb.toString();
	}

	/**
	 * Stateful decoder for one stream. Its state between chunks lives in array4, array4Offset,
	 * escape and last, so decode must receive the chunks in order and doFinal must run once at the
	 * end. Decoded chars gather in buffer and are passed to visitor whenever buffer fills.
	 */
	static final class UnicodeDecoder {
		/** 字符缓冲数组 */
		final char[] buffer;
		/**
		 * visitor receives slices of buffer, which is overwritten after each call, so it must use
		 * or copy the chars before it returns.
		 */
		final CharsVisitor visitor;
		/** buffer下标 */
		final IReference bufferOffset = new IReference();
		/** \\u后的4位十六进制字符 */
		final char[] array4 = new char[4];
		/** array4下标 */
		final IReference array4Offset = new IReference();
		/** \\u已读,其后4位十六进制字符尚未读满 */
		final ZReference escape = new ZReference();
		/** 上次未处理的末尾字符 */
		final ZCTag last = new ZCTag();
		/** \\后读到的'u'或'U' */
		char escapeChar;

		UnicodeDecoder(char[] buffer, CharsVisitor visitor) {
			this.buffer = buffer;
			this.visitor = visitor;
		}

		UnicodeDecoder(CharsVisitor visitor) {
			this(new char[1024], visitor);
		}

		void decode(IntToCharFunction source, int length) {
			// A char held back from the previous chunk counts as position 0 and shifts this
			// chunk's own chars up by one.
			final int len = last.tag ? length + 1 : length;
			int i = 0;
			if (escape.get()) {
				// 补齐上次未读完的4位十六进制字符
				final int min = Math.min(4 - array4Offset.get(), len);
				// Keeps collecting hex digits into array4 from where the previous chunk stopped.
				for (;i<min && isHex(array4[array4Offset.get()] = getChar(source, i));i++) array4Offset.getAndIncrement();

				// A non-hex char ends the escape: the prefix and the digits so far are written as
				// they were, and the char at i is reread by the main loop.
				if (i < min) {
					addEscape(array4Offset.get());
					array4Offset.set(0);
					escape.set(false);
				} else if (array4Offset.get() != 4) {
					// The chunk ran out before four digits arrived, so the escape stays open for
					// the next call.
					last.tag = false;
					return;
				} else {
					addBuffer(parseChar());
					array4Offset.set(0);
					escape.set(false);
				}
			}
			// Stops one char short of the end so that every char examined has a lookahead for the
			// 'u' after a backslash.
			while (i < len-1) {
				char cur = getChar(source, i), next;
				if (cur == '\\' && ((next = getChar(source, i+1)) == 'u' || next == 'U')) {
					escapeChar = next;
					i+=2;
					final int min = Math.min(len, i + 4),
					          mark = i;
					// Collects up to four hex digits, stopping at the chunk end or at the first
					// non-hex char.
					for (;i<min && isHex(array4[i - mark] = getChar(source, i));i++);

					// The chunk ended right after \\u or inside the 4 hex digits. The count is stored
					// so the next call completes them.
					if (i < min) {
						addEscape(i - mark);
					} else if (min < mark + 4) {
						array4Offset.set(i - mark);
						escape.set(true);
						break;
					} else {
						addBuffer(parseChar());
					}
				} else {
					// A backslash that is not followed by 'u' passes through as an ordinary char.
					addBuffer(cur);
					i++;
				}
			}
			// A single leftover char had no lookahead here, so it is carried to the next call or
			// to doFinal.
			if (i == len-1) {
				last.data = getChar(source, i);
				last.tag = true;
			} else {
				last.tag = false;
			}
		}

		private char getChar(IntToCharFunction source, int i) {
			// When a char is held back, index 0 returns it and every other index reads the chunk
			// one position earlier.
			return !last.tag ? source.applyAsChar(i) : (i == 0 ? last.data : source.applyAsChar(i - 1));
		}

		private char parseChar() {
			// Only reached after all four array4 chars passed isHex, so the parse succeeds and the
			// value fits in a char.
			return (char) Integer.parseInt(new String(array4), 16);
		}

		private static boolean isHex(char c) {
			return Character.digit(c, 16) >= 0;
		}

		/**
		 * 非十六进制字符结束转义: \\u及其前的n位原样输出, 该字符随后按普通字符重读
		 */
		private void addEscape(int n) {
			addBuffer('\\');
			addBuffer(escapeChar);
			for (int k=0;k<n;k++) addBuffer(array4[k]);
		}

		/**
		 * 增加字符到缓冲数组
		 * @param c 读取数据
		 */
		private void addBuffer(char c) {
			// A full buffer is sent only when another char arrives or in doFinal.
			if (bufferOffset.get() == buffer.length) {
				visitor.accept(buffer, 0, buffer.length);
				bufferOffset.set(0);
			}
			buffer[bufferOffset.getAndIncrement()] = c;
		}

		void doFinal() {
			// Order matters: the digits of an unfinished escape are sent before array4 is reused
			// as one-char scratch for the held-back char.
			if (bufferOffset.get() > 0) visitor.accept(buffer, 0, bufferOffset.get());
			if (array4Offset.get() > 0) visitor.accept(array4, 0, array4Offset.get());
			if (last.tag) {
				array4[0] = last.data;
				visitor.accept(array4, 0, 1);
			}
		}
	}

	public static boolean unicodeDecode(CharsVisitor visitor, Supplier<ILTag<IntToCharFunction>> sources) {
		UnicodeDecoder decoder = null;
		ILTag<IntToCharFunction> parcel;
		// A null parcel ends the input and parcels with no chars are skipped; tag is the char
		// count and data reads a char by index.
		while ((parcel = sources.get()) != null) {
			if (parcel.tag <= 0) continue;

			// The decoder is created lazily, so false means no parcel had any chars and the
			// visitor was never called.
			if (decoder == null) decoder = new UnicodeDecoder(visitor);

			decoder.decode(parcel.data, parcel.tag);
		}
		if (decoder == null) return false;

		decoder.doFinal();
		return true;
	}

	public static boolean unicodeDecode(CharsVisitor visitor, Collection<String> sources) {
		return unicodeDecode(visitor, ToSupplier.normal(sources, str -> {
			int len;
			// Each string becomes a parcel of its length, with charAt as the reader.
			return (len = NullHelp.length(str)) == 0 ? null : new ILTag<>(len, (IntToCharFunction) str::charAt);
		}));
	}

	public static boolean unicodeDecode(CharsVisitor visitor, String str) {
		int len;
		if ((len = NullHelp.length(str)) == 0) return false;

		// 只提供一次数据
		final ZReference mark = new ZReference();
		// The supplier yields the whole string once, then null to end the loop.
		return unicodeDecode(visitor, () -> {
			if (mark.get()) return null;

			mark.set(true);
			return new ILTag<>(len, (IntToCharFunction) str::charAt);
		});
	}

	/**
	 * unicode 解码
	 * @param str 字符串
	 * @return 解码后的字符串
	 */
	public static String unicodeDecode(String str) {
		// Null or empty input is returned unchanged.
		if (NullHelp.isEmpty(str)) return str;

		final StringBuilder sb = new StringBuilder();
		unicodeDecode(sb::append, str);
		return sb.toString();
	}

	// ------------------------------ url ------------------------------

	/**
	 * url编码
	 * @param url string
	 * @param charset {@link Charset#forName(String)}
	 * @return encode(url)
	 * @throws RuntimeException UnsupportedEncodingException
	 */
	public static String urlEncode(String url, Charset charset) {
		try {
			// The charset is passed by name, and the checked UnsupportedEncodingException is
			// rethrown through PRException.of.
			return URLEncoder.encode(url, charset.name());
		} catch (UnsupportedEncodingException e) {
			throw PRException.of(e);
		}
	}

	public static String urlEncode(String url) {
		// Defaults to UTF-8.
		return urlEncode(url, StandardCharsets.UTF_8);
	}

	/**
	 * url解码
	 * @param url string
	 * @param charset {@link Charset#forName(String)}
	 * @return decode(url)
	 * @throws RuntimeException UnsupportedEncodingException
	 */
	public static String urlDecode(String url, Charset charset) {
		try {
			return URLDecoder.decode(url, charset.name());
		} catch (UnsupportedEncodingException e) {
			throw PRException.of(e);
		}
	}

	public static String urlDecode(String url) {
		return urlDecode(url, StandardCharsets.UTF_8);
	}

	// ------------------------------ transform ------------------------------

	/**
	 * 字符串编码转换
	 * @param s 被转换字符集编码的字符串
	 * @param src src charset
	 * @param des des charset
	 * @return 转换后的字符串
	 */
	public static String transform(String s,
								   Charset src,
								   Charset des) {
		// The bytes of s in src are decoded as des. Charsets with equal names return s itself, and
		// null stays null.
		return s == null ? null :
				src.name().equals(des.name()) ? s : new String(s.getBytes(src), des);
	}

	public static String transform(String s,
								   Charset des) {
		// The source charset is taken to be UTF-8.
		return transform(s, StandardCharsets.UTF_8, des);
	}
}
