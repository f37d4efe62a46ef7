// Stand-in for Fabric Loader's JUnit support: tests are loaded and run in Knot, so the mods' mixins apply to them.
package net.fabricmc.loader.impl.junit;

import net.fabricmc.loader.impl.knot.Knot;
import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

public final class FabricLoaderLauncherSessionListener implements LauncherSessionListener {
    private ClassLoader previous;

    @Override
    public void launcherSessionOpened(LauncherSession session) {
        previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(Knot.get());
    }

    @Override
    public void launcherSessionClosed(LauncherSession session) {
        Thread.currentThread().setContextClassLoader(previous);
    }
}
