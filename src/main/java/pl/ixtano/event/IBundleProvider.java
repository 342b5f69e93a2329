/*
 * Declares a callback that returns a Bundle when one is needed.
 */
package pl.ixtano.event;

import android.os.Bundle;

public interface IBundleProvider {
	Bundle onBundleNeeded();
}
