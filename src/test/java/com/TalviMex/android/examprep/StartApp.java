package com.TalviMex.android.examprep;

import static com.TalviMex.android.examprep.AppDriver.*;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.StandInServer;

/**
 * The README's start command: starts the stand-in server on the app's default address
 * (127.0.0.1:8080, the default_server_url setting), starts the launcher activity, follows the first-run path
 * (splash, onboarding, login/sign-up) and prints what each screen shows; screenshots go to
 * target/screens/. Run it by name: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(8080);
        new File("target/screens").mkdirs();
        try {
            Activity splash = launch(SplashScreen.class, new Intent());
            show(splash, "1-splash");
            Activity onboarding = next(splash);
            show(onboarding, "2-onboarding");
            onboarding.findViewById(R.id.skip).performClick();
            LoginSignup login = (LoginSignup) next(onboarding);
            show(login, "3-login");
            login.login_signup_pager.setCurrentItem(1);
            idleFor(500);
            show(login, "4-signup");
        } finally {
            server.stop();
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        idleFor(300);
        String file = "target/screens/" + name + ".png";
        screenshot(activity, file);
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
        for (String text : texts(activity))
            System.out.println("   " + text.replace('\n', ' '));
    }
}
