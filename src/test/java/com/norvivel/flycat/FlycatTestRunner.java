/*
 * Hooks the app's server into Robolectric. The constructor starts it as each test class is set up,
 * and the per-test class loader configuration leaves the server's package out of instrumentation.
 */
package com.norvivel.flycat;

import com.norvivel.stubserver.FlycatServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner for the app's tests: starts the API server stand-in once per JVM, outside the
 * sandbox, so that every test talks to the same server state.
 */
public class FlycatTestRunner extends RobolectricTestRunner {

	public FlycatTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		FlycatServer.start();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Without doNotAcquirePackage each sandbox loader would load its own copy of the
		// com.norvivel.stubserver classes, so the app and the tests would see separate server
		// state.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.norvivel.stubserver").build();
	}
}
