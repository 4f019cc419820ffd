package com.tortetec;

import com.tortetec.util.Util;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.nio.file.Files;

import camera.CameraStandIn;

/** Runs the camera stand-in at Util.getDeciceIP() (the device.ip property) with an empty card for each test. */
public class CameraRule extends ExternalResource {

    public CameraStandIn camera;
    public File card;

    @Override
    protected void before() throws Throwable {
        // A new empty card for each test, so files never carry over between tests.
        card = Files.createTempDirectory("card").toFile();
        camera = CameraStandIn.start(Util.getDeciceIP(), card);
    }

    @Override
    protected void after() {
        try {
            camera.stop();
        } catch (Exception e) {
            // after() cannot throw a checked exception, so a failed stop is rethrown unchecked and
            // fails the test.
            throw new IllegalStateException(e);
        }
    }
}
