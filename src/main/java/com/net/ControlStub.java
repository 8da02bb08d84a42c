/*
 * Package-private SystemControlBase subclass; its constructor accepts a Msm8916SystemControl and
 * does not use it.
 */
package com.net;

final class ControlStub extends SystemControlBase {

	ControlStub(Msm8916SystemControl sysControl)
	{
		super();
	}

}
