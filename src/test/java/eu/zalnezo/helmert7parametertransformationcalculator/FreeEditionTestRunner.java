/*
 * Makes Robolectric run a test class as the free edition by reading its build-system properties
 * from test_config_free.properties on the test classpath instead of the default file.
 */
package eu.zalnezo.helmert7parametertransformationcalculator;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/** Starts the free edition: the resource apk whose manifest package aapt renamed to the free application id. */
public class FreeEditionTestRunner extends RobolectricTestRunner {
    public FreeEditionTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        try (InputStream in = FreeEditionTestRunner.class.getResourceAsStream("/com/android/tools/test_config_free.properties")) {
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        } catch (IOException e) {
            // The overridden method declares no checked exception, so a read failure is rethrown
            // unchecked and stops the run.
            throw new UncheckedIOException(e);
        }
    }
}
