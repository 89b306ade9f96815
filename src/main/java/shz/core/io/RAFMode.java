package shz.core.io;

/**
 * The constant names are the mode strings RandomAccessFile takes, so they stay lower-case.
 */
public enum RAFMode {
	/** 只读 */
	r,
	/** 读写 */
	rw,
	/** 读写,要求对文件内容或元数据的每个更新都同步写入到底层存储设备 */
	rws,
	/** 读写,要求对文件内容的每个更新都同步写入到底层存储设备 */
	rwd;
}
