package edu.evsanix.UAgenda;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the app under Robolectric with the course API stand-in loaded once per JVM, outside the
 * sandbox, so every test reads the same server state.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // courseapi is loaded by the normal class loader instead of Robolectric's per-test one.
        // Its statics, such as the server's request log, are then shared by the tests and the app
        // code.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("courseapi")
                .build();
    }
}
