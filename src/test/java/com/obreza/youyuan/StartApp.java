package com.obreza.youyuan;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The start: runs the app from its launcher in its host and prints the screen it lands on. */
@RunWith(HostRunner.class)
public class StartApp {

    @Test
    public void start() {
        Activity screen = HostRunner.start();
        List<String> texts = new ArrayList<>();
        HostRunner.texts(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Texts: " + texts);
    }
}
