/*
 * Loads each test class through MicroEmulator's MIDlet class loader, set up for the emulator's
 * default device, so the game and the tests see the phone's classes and resources. The game's
 * classes and the tests are read from target/classes and target/test-classes. JUnit then runs the
 * class object loaded this way instead of the one it was given.
 */
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs a test class with the game's classes loaded as MicroEmulator loads them: on its default
 * device, through its MIDlet class loader, so resources such as /l0.map and /im/t.png are found as
 * on the phone.
 */
public class EmulatorRunner extends BlockJUnit4ClassRunner {
    public EmulatorRunner(Class<?> test) throws InitializationError {
        // JUnit works on the emulator-loaded class, so the tests' static calls reach the game
        // classes from that same loader.
        super(load(test));
    }

    static Class<?> load(Class<?> test) throws InitializationError {
        try {
            Headless headless = new Headless();
            // Headless keeps its Common in a private field named emulator, read here by reflection
            // so that its parameters can be set up.
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            Common common = (Common) field.get(headless);
            common.initParams(new ArrayList<Object>(), new DeviceEntry("Default device", null,
                    "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            MIDletClassLoader loader = new MIDletClassLoader(EmulatorRunner.class.getClassLoader());
            MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
            config.setDelegationType("relaxed");
            loader.configure(config, true);
            // These classes are kept out of the loader's preprocessing: MicroEmulator's thread and
            // timer classes, the JUnit annotations and Assert, and this runner. The test class is
            // not listed, so it goes through the loader like the game classes.
            String[] shared = {"org.microemu.Injected", "org.microemu.app.util.MIDletThread",
                    "org.microemu.app.util.MIDletTimer", "org.microemu.app.util.MIDletTimerTask", "org.junit.Test",
                    "org.junit.Test$None", "org.junit.runner.RunWith", "org.junit.Assert", "org.junit.Before",
                    EmulatorRunner.class.getName()};
            for (String name : shared) {
                loader.disableClassPreporcessing(name);
            }
            // Resource lookups from the game go through the same loader that holds target/classes.
            MIDletResourceLoader.classLoader = loader;
            loader.addURL(new File("target/classes").toURI().toURL());
            loader.addURL(new File("target/test-classes").toURI().toURL());
            // A MIDlet context is bound to the current thread before any game class is loaded.
            MIDletBridge.setThreadMIDletContext(new MIDletContext());
            return loader.loadClass(test.getName());
        } catch (Exception e) {
            // Any failure while setting up is reported as the class failing to initialise.
            throw new InitializationError(e);
        }
    }
}
