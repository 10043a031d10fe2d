/*
 * Describes one block of a file split for breakpoint downloading: a fixed start offset, length and
 * index, plus a write progress that is the only mutable field and is set after construction.
 */
package com.dianping.starman.breakpoint;

/**
 * 断点的分块文件的描述类
 *
 */
public class BreakPointBlock {
	private long currentPosition;// 当前块的写入进度
	private final long startOffset;// 当前块的开始偏移量
	private final long totalLength;// 当前块的总长度
	private final int index;// 当前块的索引

	public BreakPointBlock(long start, long len, int index) {
		this.startOffset = start;
		this.totalLength = len;
		this.index = index;
	}

	public void setCurrentPosition(long currentPosition) {
		this.currentPosition = currentPosition;
	}

	public int getIndex() {
		return index;
	}

	public long getTotalLength() {
		return totalLength;
	}

	public long getStartOffset() {
		return startOffset;
	}

	public long getCurrentPosition() {
		return currentPosition;
	}

}
