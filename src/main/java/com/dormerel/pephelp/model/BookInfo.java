/*
 * Serializable record of one book's id, name, page count, author, cover, type and path. Fields are
 * set and read only through plain accessors with no checks, so strings stay null and numbers zero
 * until their setters run. Any value passed in is stored exactly as given.
 */
package com.dormerel.pephelp.model;

import java.io.Serializable;

public final class BookInfo implements Serializable {
	private int bookId;
	private String name;
	private int pageCount;
	private String author;
	private String cover;
	private int type;
	private String path;

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getName() {
		return name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getAuthor() {
		return author;
	}

	public String getCover() {
		return cover;
	}

	public String getPath() {
		return path;
	}

}
