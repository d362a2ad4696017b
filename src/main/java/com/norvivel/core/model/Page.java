/*
 * Holds one page of results plus the paging state sent by the server. pageNo counts from 1, and
 * getFirst/getLast turn pageNo and pageSize into a half-open index range over the whole result
 * set.
 */
package com.norvivel.core.model;

import com.norvivel.core.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页数据，pageNo 从 1 开始。服务端 JSON 字段：pageNo, pageSize, totalCount, hasNext, result
 */
public class Page<T> {
	private int pageNo = 1;
	private int pageSize = Constants.NUM;
	private long totalCount;
	private boolean hasNext;
	/**
	 * Starts empty rather than null, though setResult can replace it with null.
	 */
	private List<T> result = new ArrayList<T>();

	public Page() {
	}

	public Page(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}

	public boolean isHasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}

	public List<T> getResult() {
		return result;
	}

	public void setResult(List<T> result) {
		this.result = result;
	}

	/**
	 * 本页第一条的下标（含）
	 */
	public int getFirst() {
		// Example: pageNo 3 and pageSize 20 give 40; pageNo 1 gives 0, and pageNo 0 would give a
		// negative index.
		return (pageNo - 1) * pageSize;
	}

	/**
	 * 本页最后一条之后的下标（不含）
	 */
	public int getLast() {
		// The same example gives 60, so items 40 to 59 belong to page 3; the value is not capped
		// at totalCount.
		return pageNo * pageSize;
	}
}
