/*
 * Serializable holder of a book's title and description, both plain strings that stay null until
 * set.
 */
package com.dormerel.pephelp.model;

import java.io.Serializable;

public final class BookSummary implements Serializable {
	private String title;
	private String description;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
