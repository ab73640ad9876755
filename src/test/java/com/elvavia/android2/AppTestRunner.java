package com.elvavia.android2;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Method;

/**
 * Robolectric, with the stand-in server loaded once for the whole JVM: each Robolectric sandbox
 * would otherwise load its own copy, which could not bind the server's port again. After each test
 * it lets the app's requests end, so that no late answer reaches the next test's store.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver.")
                .build();
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            Class.forName(AppTestSupport.class.getName(), true, bootstrappedMethod.getDeclaringClass().getClassLoader())
                    .getMethod("finishRequests").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        } finally {
            super.afterTest(method, bootstrappedMethod);
        }
    }
}
