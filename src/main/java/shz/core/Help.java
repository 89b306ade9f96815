package shz.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Comparator;
import java.util.function.Consumer;

import shz.core.constant.ArrayConstant;
import shz.core.io.IOHelp;
import shz.core.structure.CharIndex;
import shz.core.tag.LLTag;

/**
 * <b>通用帮助工具.</b> <br>
 */
public final class Help {
	private Help() {
		throw new IllegalStateException();
	}

	/**
	 * Object是否为true
	 * 当且仅当：obj为true，"1"，"true"(忽略大小写)，数字1，字符'1'時為true，其它為false
	 * @param obj any
	 * @return b
	 */
	public static boolean isTrue(Object obj) {
		if (obj == null)
			return false;
		if (obj instanceof Boolean)
			return (Boolean) obj;
		if (obj instanceof CharSequence) {
			final String s = obj.toString();
			// " 1" is false. "TRUE" is true.
			return "1".equals(s) || "true".equalsIgnoreCase(s);
		}
		if (obj instanceof Number)
			return ((Number) obj).intValue() == 1;
		if (obj instanceof Character)
			return (Character) obj == '1';
		return false;
	}

	/**
	 * Object是否為false
	 * @see #isTrue(Object)
	 * @param obj any
	 * @return b
	 */
	public static boolean isFalse(Object obj) {
		return !isTrue(obj);
	}

	public static <T> Comparator<T> emptyComparator() {
		return (o1, o2) -> 0;
	}

	/**
	 * tag type of bytes
	 * @param type type
	 * @param data bytes
	 * @return {@link #analyzeType(byte[])}
	 */
	public static byte[] tagType(String type, byte[] data) {
		int typeLen, dataLen;
		// An empty type or empty data gives an empty array, which analyzeType then reads as null.
		if ((typeLen = NullHelp.length(type)) == 0 || (dataLen = NullHelp.length(data)) == 0) return ArrayConstant.EMPTY_BYTE_ARRAY;

		byte[] bytes = new byte[2 + typeLen + dataLen];
		// 前2字节存储type长度
		bytes[0] = (byte) (typeLen >>> 8);
		// Low byte stored minus 128. For typeLen 5 the header is {0, -123}, and analyzeType
		// computes 0 + (-123) + 128 = 5.
		bytes[1] = (byte) ((typeLen & 0xff) - 128);
		for (int i=0;i<typeLen;i++) {
			// Each type char is stored as its CharIndex.C94 index. analyzeType maps it back
			// through CHAR_ARRAY_94.
			bytes[i + 2] = (byte) CharIndex.C94.idx(type.charAt(i));
		}
		System.arraycopy(data, 0, bytes, 2 + typeLen, dataLen);
		return bytes;
	}

	/**
	 * parse type of bytes
	 * @param bytes as {@link #tagType(String, byte[])}
	 * @return [type, data]，bytes长度小于4时返回null
	 */
	public static LLTag<String, byte[]> analyzeType(byte[] bytes) {
		int len;
		if ((len = NullHelp.length(bytes)) < 4) return null;

		int typeLen;
		// Reverses the header written by tagType. The same offset of 128 must be kept in both.
		typeLen = (bytes[0] << 8) + bytes[1] + 128;
		final char[] chars = new char[typeLen];
		for (int i = 0;i < typeLen;i++) {
			chars[i] = ArrayConstant.CHAR_ARRAY_94[bytes[i + 2]];
		}
		final byte[] data = new byte[len - 2 - typeLen];
		System.arraycopy(bytes, 2 + typeLen, data, 0, data.length);
		return new LLTag<>(new String(chars), data);
	}

	// ------------------------------ exec ------------------------------

	/**
	 * 执行命令
	 * @param command String
	 * @param envp String[]
	 * @param file File，其父目录作为工作目录
	 * @param onAccept String -> void
	 */
	public static void exec(String command, String[] envp, File file, Consumer<String> onAccept) {
		Process process;
		try {
			// A null file means the process inherits the current working directory.
			process = Runtime.getRuntime().exec(command, envp, file == null ? null : file.getParentFile());
		} catch (IOException e) {
			throw PRException.of(e);
		}
		try {
			process.getOutputStream().close();
		} catch (IOException ignored) {
		}
		// Standard error is read and discarded in the background.
		drainAsync(process.getErrorStream());
		// Only standard output is passed, one line at a time, and only when onAccept is not null.
		if (onAccept != null) IOHelp.read(IOHelp.newBufferedReader(process.getInputStream()), onAccept);
		else drainAsync(process.getInputStream());
	}

	private static void drainAsync(InputStream stream) {
		final Thread t = new Thread(() -> {
			try (stream) {
				stream.transferTo(OutputStream.nullOutputStream());
			} catch (IOException ignored) {
			}
		});
		t.setDaemon(true);
		t.start();
	}

	public static void exec(String command, Consumer<String> onAccept) {
		exec(command, null, null, onAccept);
	}

	public static void exec(String command) {
		exec(command, null, null, null);
	}
	
}
