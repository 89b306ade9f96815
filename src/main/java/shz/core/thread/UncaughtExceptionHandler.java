package shz.core.thread;

/**
 * 非捕获异常的处理器接口
 */
@FunctionalInterface
public interface UncaughtExceptionHandler extends Thread.UncaughtExceptionHandler {
}
