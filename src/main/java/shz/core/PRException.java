/*
 * Defines a runtime exception carrying a FailureMsg: getMessage returns its msg() and toString
 * shows its code() after the class name. The of factories choose between a given message, an
 * existing PRException cause and FailureMsg.fail(cause), and requireNon throws one when a
 * condition holds.
 */
package shz.core;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Objects;
import java.util.function.Supplier;

import shz.core.msg.FailureMsg;
import shz.core.msg.ServerFailure;

/**
 * 业务异常
 */
public class PRException extends RuntimeException{
	private static final long serialVersionUID = -5471383639912386544L;
	private final FailureMsg msg;

	public PRException(FailureMsg msg, Throwable cause) {
		// No statement may precede super, so the null check runs inside the argument; the helper
		// returns null because getMessage reads msg instead of the stored message.
		super(requireNonNull(msg), cause);
		this.msg = msg;
	}

	private static String requireNonNull(FailureMsg msg) {
		Objects.requireNonNull(msg);
		return null;
	}

	@Override
	public String getMessage() {
		return msg.msg();
	}
	
	@Override
	public String toString() {
		String s = getClass().getName() + ": " + msg.code();
		String message = getLocalizedMessage();
		return (message == null) ? s : (s + " " + message);
	}

	public static PRException of(FailureMsg msg, Throwable cause) {
		if (msg != null) {
			return new PRException(msg, cause);
		}
		// With no message, a PRException cause is returned itself rather than wrapped.
		if (cause instanceof PRException) {
			return (PRException) cause;
		}
		return new PRException(FailureMsg.fail(cause), cause);
	}
	
	public static PRException of(FailureMsg msg) {
		return of(msg, null);
	}
	
	public static PRException of(Throwable cause) {
		return of(null, cause);
	}
	
	public static PRException of() {
		return of(null, null);
	}
	
	public final FailureMsg msg() {
		return msg;
	}

	public static PRException impossible() {
		return of(ServerFailure.INTERNAL_ERROR, new Error("impossible!"));
	}

	public static String stackTrace(Throwable cause) {
		if(cause == null) {
			return null;
		}
		StringWriter sw = new StringWriter();
		cause.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
	
	public final String stackTrace() {
		return stackTrace(this);
	}

	public static void requireNon(boolean condition, FailureMsg msg) {
		if(condition) {
			throw PRException.of(msg);
		}
	}

	public static void requireNon(boolean condition, Supplier<FailureMsg> msg) {
		if(condition) {
			// The supplier is called only when the condition holds.
			throw PRException.of(msg == null ? null : msg.get());
		}
	}
}
