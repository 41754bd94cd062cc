/*
 * Runs the app under HostRunner as one JUnit test, taking the Activity that HostRunner.start
 * returns and printing its simple class name and HostRunner.texts of its decor view.
 */
package com.obreza.youyuan;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The start: runs the app from its launcher in its host and prints the screen it lands on. */
@RunWith(HostRunner.class)
public class StartApp {

    @Test
    public void start() {
        Activity screen = HostRunner.start();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Texts: " + HostRunner.texts(screen.getWindow().getDecorView()));
    }
}
