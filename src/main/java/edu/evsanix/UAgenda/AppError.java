/*
 * Failure kinds an AppData source stores in its transient error field.
 */
package edu.evsanix.UAgenda;

public enum AppError {
	/**
	 * Set when opening or reading the source URL throws.
	 */
	PULL_ERROR,
	PARSE_ERROR
}
