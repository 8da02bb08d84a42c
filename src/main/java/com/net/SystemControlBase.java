/*
 * Abstract base with only a package-private constructor, so it can be extended only within this
 * package.
 */
package com.net;

public abstract class SystemControlBase {

	SystemControlBase() {
	}

}
